/*
 * Holds a category's title, local thumbnail path, thumbnail URL and list index as one serializable
 * value. Equality, hashing and the string form are written out by hand and all cover exactly these
 * four fields.
 */
package unnamed

import java.io.Serializable

class AudioCategoryPagerData(
    val title: String,
    val localThumbnailPath: String,
    val thumbnailUrl: String,
    val categoryListIndex: Int
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioCategoryPagerData) return false

        if (title != other.title) return false
        if (localThumbnailPath != other.localThumbnailPath) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        if (categoryListIndex != other.categoryListIndex) return false

        return true
    }

    /**
     * Folds each field's hash in declaration order with a multiplier of 31, so instances that are
     * equal under equals always produce the same hash, and reordering fields changes the result.
     */
    override fun hashCode(): Int =
        ((title.hashCode() * 31 +
            localThumbnailPath.hashCode()) * 31 +
            thumbnailUrl.hashCode()) * 31 +
            categoryListIndex.hashCode()

    override fun toString(): String =
        "AudioCategoryPagerData(title=" + title + ", " +
            "localThumbnailPath=" + localThumbnailPath + ", " +
            "thumbnailUrl=" + thumbnailUrl + ", " +
            "categoryListIndex=" + categoryListIndex + ")"
}
