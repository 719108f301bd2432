/*
 * Records, per style, which version each download stage last finished. downloadPhase maps a latest
 * version to the furthest stage recorded for it, and updateVersionByPhase writes one version into
 * every stage up to the given one, leaving later stages unchanged.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class StyleInfo(
    var styleId: Long = -1,
    var downloadedVersion: Long = 0,
    var downloadedContentsVersion: Long = 0,
    var checkContentsVersion: Long = 0
) {
    /**
     * The furthest stage is checked first, so with all three fields at 5, a latest version of 5
     * yields CHECK_CONTENTS, and null yields INVALID.
     */
    fun downloadPhase(latestVersion: Long?): DownloadPhase = when (latestVersion) {
        checkContentsVersion -> DownloadPhase.CHECK_CONTENTS
        downloadedContentsVersion -> DownloadPhase.CONTENTS
        downloadedVersion -> DownloadPhase.INFO
        else -> DownloadPhase.INVALID
    }

    fun updateVersionByPhase(downloadPhase: DownloadPhase, downloadedVersion: Long) {
        if (downloadPhase.order < DownloadPhase.INFO.order) return
        this.downloadedVersion = downloadedVersion

        if (downloadPhase.order < DownloadPhase.CONTENTS.order) return
        downloadedContentsVersion = downloadedVersion

        if (downloadPhase.order < DownloadPhase.CHECK_CONTENTS.order) return
        checkContentsVersion = downloadedVersion
    }
}
