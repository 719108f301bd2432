package unnamed

/**
 * A colour lookup table the Kuru engine asks for by id (KuruEngineWrapper.getLutAssetPathById).
 * fileName is the file under assets/lut/; the app ships no such file, so every id resolves to
 * NONE, whose path is null.
 */
enum class LutAsset(val id: Int, private val fileName: String?) {
    NONE(0, null);

    /** The asset-relative file name, or null when there is none; highQuality picks no other file. */
    fun resolvePath(highQuality: Boolean): String? = fileName

    companion object {
        fun getById(id: Int): LutAsset = values().find { it.id == id } ?: NONE
    }
}
