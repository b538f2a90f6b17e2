package app.text

/** Base of the CharSequence helpers: StringBlankUtils and StringTrimUtils add theirs as companion members. */
internal open class CharSequenceBase internal constructor()
