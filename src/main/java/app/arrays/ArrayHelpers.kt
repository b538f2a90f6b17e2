package app.arrays

/** Base of the array helpers: ArrayUtils adds its extension functions as companion members. */
internal open class ArrayHelpers internal constructor()
