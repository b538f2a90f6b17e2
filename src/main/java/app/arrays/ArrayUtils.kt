/*
 * Finds an element's position in an array by equality. A null search value gets its own scan, so
 * equals is never called on a null receiver.
 */
package app.arrays

internal open class ArrayUtils internal constructor() : ArrayHelpers() {

    companion object {
        @JvmStatic
        fun <T> Array<out T>.contains(element: T): Boolean {
            return indexOf(element) >= 0
        }

        @JvmStatic
        fun <T> Array<out T>.indexOf(element: T): Int {
            if (element == null) {
                for (i in indices) {
                    if (this[i] == null) {
                        return i
                    }
                }
            } else {
                for (i in indices) {
                    if (element == this[i]) {
                        return i
                    }
                }
            }
            // -1 means absent, which contains reads as false.
            return -1
        }
    }
}
