package unnamed

/**
 * The format version written into the models of a template (TemplateIOS, TrackContentsIOS,
 * MosaicContentIOS ... all carry a version). The models' comments date their current form to
 * "version 3" (from app 1.28.0); that is the version this app writes.
 */
object TemplateVersion {
    private const val CURRENT_VERSION = 3

    fun currentVersion(): Int = CURRENT_VERSION
}
