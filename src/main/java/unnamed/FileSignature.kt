package unnamed

import com.bumptech.glide.load.Key
import java.io.File
import java.security.MessageDigest

/**
 * Glide signature of a local file: its path and last-modified time, so a cached image is used
 * again only while the file is unchanged. A null path or a non-file URI gives just the text.
 */
class FileSignature(path: Any?) : Key {

    private val signature: String = path?.toString().let { value ->
        val file = value?.removePrefix("file://")?.let { File(it) }
        "$value@${file?.lastModified() ?: 0L}"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(signature.toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is FileSignature && other.signature == signature

    override fun hashCode(): Int = signature.hashCode()

    override fun toString(): String = "FileSignature(signature=$signature)"
}
