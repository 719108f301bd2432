/*
 * Tracks which version of a cover template has passed each download phase. downloadPhase maps a
 * version back to the furthest phase it reached, and updateVersionByPhase records a version for a
 * phase.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class CoverTemplateInfo(
        var coverTemplateId: Long = -1,
        var downloadedVersion: Long = 0,
        var downloadedContentsVersion: Long = 0,
        var checkContentsVersion: Long = 0) {

    /**
     * CHECK_CONTENTS is tested first, so if all three fields hold 5, version 5 gives
     * CHECK_CONTENTS. A null or unmatched version gives INVALID.
     */
    fun downloadPhase(version: Long?): DownloadPhase =
            when {
                version != null && version == checkContentsVersion -> DownloadPhase.CHECK_CONTENTS
                version != null && version == downloadedContentsVersion -> DownloadPhase.CONTENTS
                version != null && version == downloadedVersion -> DownloadPhase.INFO
                else -> DownloadPhase.INVALID
            }

    /**
     * Cascades: a phase sets its own field and every lower one, so CONTENTS sets downloadedVersion
     * and downloadedContentsVersion but not checkContentsVersion.
     */
    fun updateVersionByPhase(downloadPhase: DownloadPhase, downloadedVersion: Long) {
        if (downloadPhase.order < DownloadPhase.INFO.order) {
            return
        }
        this.downloadedVersion = downloadedVersion

        if (downloadPhase.order < DownloadPhase.CONTENTS.order) {
            return
        }
        this.downloadedContentsVersion = downloadedVersion

        if (downloadPhase.order < DownloadPhase.CHECK_CONTENTS.order) {
            return
        }
        this.checkContentsVersion = downloadedVersion
    }
}
