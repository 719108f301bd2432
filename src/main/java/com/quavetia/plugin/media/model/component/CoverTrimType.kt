package com.quavetia.plugin.media.model.component

/**
 * Which trims the player shows while the cover is edited: none of the cover's own (NONE), the
 * cover's trims (COVER), or the trims that may be previewed on the cover frame (PREVIEW).
 */
enum class CoverTrimType {
    NONE,
    COVER,
    PREVIEW
}
