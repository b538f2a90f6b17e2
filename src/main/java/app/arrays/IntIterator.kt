package app.arrays

/** An iterator over Int values that hands them out unboxed through nextInt. */
abstract class IntIterator : Iterator<Int> {
    /**
     * Boxes each value for Iterator callers; code that wants a plain Int calls nextInt directly.
     */
    final override fun next(): Int = nextInt()

    abstract fun nextInt(): Int
}
