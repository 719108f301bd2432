/*
 * Tracks per-template download stage versions alongside liked, seen, resolution and fps state.
 * updateVersionByPhase writes the version into each stage up to the given one and clears later
 * stages to 0, so a stage is never left recorded past the phase given.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class TemplateInfo(
    var templateId: Long = -1,
    var downloadedVersion: Long = 0,
    var liked: Boolean = false,
    var likedAt: Long = 0,
    var hasSeen: Boolean = false,
    var downloadedContentsVersion: Long = 0,
    var checkContentsVersion: Long = 0,
    var resolution: Int? = null,
    var fps: Int? = null
) {
    /**
     * The furthest stage is matched first, and a null latestVersion matches no field, so it yields
     * INVALID.
     */
    fun downloadPhase(latestVersion: Long?): DownloadPhase = when (latestVersion) {
        checkContentsVersion -> DownloadPhase.CHECK_CONTENTS
        downloadedContentsVersion -> DownloadPhase.CONTENTS
        downloadedVersion -> DownloadPhase.INFO
        else -> DownloadPhase.INVALID
    }

    fun updateVersionByPhase(downloadPhase: DownloadPhase, downloadedVersion: Long) {
        // INVALID zeroes every stage, so a later latestVersion of 0 matches checkContentsVersion
        // first and reports CHECK_CONTENTS.
        if (downloadPhase.order < DownloadPhase.INFO.order) {
            this.downloadedVersion = 0
            downloadedContentsVersion = 0
            checkContentsVersion = 0
            return
        }
        this.downloadedVersion = downloadedVersion

        if (downloadPhase.order < DownloadPhase.CONTENTS.order) {
            downloadedContentsVersion = 0
            checkContentsVersion = 0
            return
        }
        downloadedContentsVersion = downloadedVersion

        if (downloadPhase.order < DownloadPhase.CHECK_CONTENTS.order) {
            checkContentsVersion = 0
            return
        }
        checkContentsVersion = downloadedVersion
    }
}
