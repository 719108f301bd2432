package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import unnamed.AudioRepository

/**
 * Downloads every item of a store package so that the editor can use it: sticker, text and effect
 * packages through ContentDownloader.downloadSticker, filters through downloadSpecialFilter,
 * sounds through AudioRepository.download and stock clips through downloadBridge. The items run
 * one after another; each one done emits its share as progress, and the last result is finished,
 * FAIL when any item failed.
 */
class ContentsDownloadMediator @Inject constructor() {

    @Inject
    lateinit var contentDownloader: ContentDownloader

    @Inject
    lateinit var audioRepository: AudioRepository

    /** The part of a sound a package is used with: its length and start, volume and fades. */
    data class TrimInfo(
        val durationUs: Long,
        val startUs: Long,
        val volume: Float,
        val isFadeIn: Boolean,
        val isFadeOut: Boolean
    ) {
        /** The store detail's sound rows keep their volume as a Double rate (1.0 = as recorded). */
        constructor(durationUs: Long, startUs: Long, volume: Double, isFadeIn: Boolean, isFadeOut: Boolean) :
            this(durationUs, startUs, volume.toFloat(), isFadeIn, isFadeOut)
    }

    enum class Status { DOWNLOADING, SUCCESS, FAIL }

    class DownloadResult(val status: Status, val progress: Float) {
        val isFinished: Boolean
            get() = status != Status.DOWNLOADING
    }

    /** The package of the latest download, so that a failed one can be tried again. */
    var lastPackage: StoreViewItem.Package? = null
        private set

    /** The trim the latest sound package was used with; null for other packages. */
    var lastTrimInfo: TrimInfo? = null
        private set

    fun download(item: StoreViewItem.Package, trimInfo: TrimInfo?): Observable<DownloadResult> {
        lastPackage = item
        lastTrimInfo = trimInfo
        val tasks: List<Maybe<Boolean>> = when (item) {
            is StoreViewItem.Package.Sticker -> item.items.map { sticker ->
                contentDownloader.downloadSticker(sticker.stickerId ?: -1L, sticker.version ?: 0L, null, null, null)
                    .map { it != -1L }
            }
            is StoreViewItem.Package.Filter -> item.items.map { filter ->
                contentDownloader.downloadSpecialFilter(filter.id, filter.version ?: 0L, null, null, null)
                    .map { it != -1L }
            }
            is StoreViewItem.Package.Sound -> item.items.map { sound -> downloadSound(sound) }
            is StoreViewItem.Package.Bridge -> item.items.map { bridge ->
                contentDownloader.downloadBridge(bridge.id, bridge.version ?: 0L, bridge.video.orEmpty(), null, null, null)
                    .map { it.first != -1L }
            }
            else -> emptyList()
        }
        if (tasks.isEmpty()) {
            return Observable.just(DownloadResult(Status.SUCCESS, 1f))
        }
        var done = 0
        var failed = false
        return Observable.fromIterable(tasks)
            .concatMapMaybe { task -> task.defaultIfEmpty(false) }
            .map { succeeded ->
                done++
                if (!succeeded) failed = true
                DownloadResult(Status.DOWNLOADING, done.toFloat() / tasks.size)
            }
            .concatWith(Observable.fromCallable {
                DownloadResult(if (failed) Status.FAIL else Status.SUCCESS, 1f)
            })
            .subscribeOn(Schedulers.io())
    }

    private fun downloadSound(sound: CommonSoundData): Maybe<Boolean> =
        Maybe.fromCallable<CommonSoundInfo> {
            if (sound.soundType == SoundView.SoundType.SFX) {
                audioRepository.getSfxInfo(sound.id).onErrorReturn { SfxInfo(sound.id) }.blockingGet()
            } else {
                audioRepository.getSoundInfo(sound.id).onErrorReturn { SoundInfo(sound.id) }.blockingGet()
            }
        }
            .flatMap { info ->
                audioRepository.download(sound, info).firstElement()
                    // The record keeps the downloaded version, so the sound counts as downloaded.
                    .doOnSuccess { sound.version?.let { info.downloadedVersion = it; audioRepository.saveSoundHistory(info) } }
            }
            .map { true }
            .onErrorReturnItem(false)
}
