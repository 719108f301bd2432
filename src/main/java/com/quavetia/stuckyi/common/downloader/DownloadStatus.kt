/*
 * Download states paired with a sticker id on the sticker repository's event subject.
 */
package com.quavetia.stuckyi.common.downloader

enum class DownloadStatus {
    READY,
    ERROR,
    DOWNLOAD,
    GIPHY_ERROR
}
