/*
 * Reports a sequence as blank when it is empty or all whitespace.
 */
package app.text

internal open class StringBlankUtils internal constructor() : CharSequenceBase() {

    companion object {
        @JvmStatic
        fun CharSequence.isBlank(): Boolean = length == 0 || indices.all { this[it].isWhitespace() }
    }
}
