/*
 * A closed Int range with step 1, where a start above the end means empty.
 */
package app.ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    companion object {
        /**
         * An empty range of values of type Int.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override fun isEmpty(): Boolean = first > last

    /**
     * Any two empty ranges are equal, whatever their bounds.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty()
                || first == other.first && last == other.last)

    override fun hashCode(): Int {
        // All empty ranges hash to -1 to agree with equals; 2..5 gives 31*2+5 = 67.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun toString(): String = "$first..$last"
}
