/*
 * Packs major, minor and patch, each 0 to 255, into one Int code that drives ordering, equality
 * and hashing.
 */
package app.version

class Version (private val major: Int, private val minor: Int, private val patch: Int):
    Comparable<Version> {

    companion object {
        @JvmField
        val CURRENT = Version(1, 3, 41)
    }

    private val code = encode(major, minor, patch)

    override fun compareTo(other: Version) = compareVersions(other)

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Each part takes 8 bits: 1.3.41 becomes 65536 + 768 + 41 = 66345.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    override fun equals(other: Any?): Boolean = this === other || (other as? Version)?.let {
        code == it.code
    } ?: false

    override fun hashCode(): Int {
        return code
    }

    fun compareVersions(other: Version): Int {
        // The sign of the code difference orders versions; codes stay below 2^24, so this
        // subtraction cannot overflow.
        return this.code - other.code
    }
}
