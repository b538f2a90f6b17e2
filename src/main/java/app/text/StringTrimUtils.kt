/*
 * Strips leading and trailing whitespace by first moving a start index forward, then an end index
 * back, and returning the slice between them; also supplies a sequence's index range.
 */
package app.text

import app.ranges.IntRange

internal open class StringTrimUtils internal constructor() : StringBlankUtils() {

    companion object {
        @JvmStatic
        fun CharSequence.trim(): CharSequence {
            var startIndex = 0
            var endIndex = this.length - 1
            var startFound = false

            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = this[index].isWhitespace()

                if (!startFound) {
                    if (!match) startFound = true else startIndex += 1
                } else {
                    if (!match) break else endIndex -= 1
                }
            }

            // All-whitespace input ends with startIndex one past endIndex, e.g. "  " gives
            // subSequence(2, 2), which is empty.
            return subSequence(startIndex, endIndex + 1)
        }

        @JvmStatic
        val CharSequence.indices: IntRange
            get() = IntRange(0, length - 1)
    }
}
