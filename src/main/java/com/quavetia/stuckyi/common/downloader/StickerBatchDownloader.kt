package com.quavetia.stuckyi.common.downloader

/**
 * The editor's downloader of stickers, handed to the editor view model and the app bridge; it
 * downloads through the one ContentDownloader.
 */
class StickerBatchDownloader(private val stickerDownloader: ContentDownloader)
