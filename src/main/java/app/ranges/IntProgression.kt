package app.ranges

/**
 * The Ints from start towards endInclusive by step; last is the final value actually reached,
 * so that IntProgressionIterator can stop on it exactly.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    init {
        require(step != 0) { "Step must be non-zero." }
    }

    val first: Int = start

    val last: Int = when {
        // Steps back from endInclusive by the remainder, worked in Long so the difference cannot
        // overflow: start 1, step 3, end 10 gives 10 - 0 = 10; end 9 gives 9 - floorMod(8, 3) = 7.
        step > 0 && start <= endInclusive -> (endInclusive - Math.floorMod(endInclusive.toLong() - start, step.toLong())).toInt()
        step < 0 && start >= endInclusive -> (endInclusive + Math.floorMod(start.toLong() - endInclusive, -step.toLong())).toInt()
        else -> endInclusive
    }

    /**
     * When start is already past endInclusive, last stays endInclusive, so the progression is
     * empty.
     */
    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    override fun iterator(): Iterator<Int> = IntProgressionIterator(first, last, step)
}
