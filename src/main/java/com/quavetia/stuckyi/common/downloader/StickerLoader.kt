/*
 * Builds a reactive chain that fetches a sticker's view for an id, resolves its download path and
 * Sticker model, and then prepares what the sticker needs in order. Fonts come through
 * B612FontManager. Content models come through the downloader's progressPublisher, and resources
 * through its progressTracker. A non-null progress subject receives READY or ERROR, paired with
 * the requested id. Errors are not passed to the subscriber: both the lookup stage and the final
 * stage swallow them and substitute ("", Sticker.EMPTY).
 */
package com.quavetia.stuckyi.common.downloader

import android.util.Log
import io.reactivex.schedulers.Schedulers
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.Subject
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import unnamed.StickerRepository
import unnamed.StoragePaths

/**
 * 加载贴纸，并通过 [ContentDownloader] 准备字体、内容模型和资源。
 */
class StickerLoader(private val downloader: ContentDownloader) {

	/**
	 * 加载贴纸。若传入 [progressRelay] 则发送就绪或错误状态。
	 */
	fun downloadSticker(
		id: Long,
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		allowDownloadFonts: Boolean
	): Maybe<Pair<String, Sticker>> {

		// The prefix and user agent are read when downloadSticker is called, not on subscription,
		// so later preference changes do not affect a chain that is already built.
		val cdnPrefix = downloader.apiPrefs.stickerCdnPrefix().get()
		val userAgent = downloader.stuckyiDeviceInfo.userAgent

		// Up to the first resume, any failure is handled in the same way: a repository error, or a
		// null stickerId during path resolution. It prints, sends ERROR, and falls back to the
		// empty pair, which then continues into checkItems. Each later stage runs only after the
		// previous one emits, and passes the same pair on unchanged. As a result, fonts are ready
		// before content models, and content models before resources.
		return downloader.stickerRepository.getStickersByCategory(id)
			.map { stickerV2Views -> stickerV2Views.firstOrEmpty(id) }
			.subscribeOn(Schedulers.io())
			.map { stickerV2View -> stickerV2View.resolveStickerPath() }
			.doOnError { throwable -> throwable.logDownloadError(progressRelay, id) }
			.doOnSuccess { pair -> renameResources(pair) }
			.onErrorResumeNext { t: Throwable -> emptyStickerOnError(t) }
			.flatMap { (downloadPath, sticker) -> checkItems(id, downloadPath, sticker) }
			.filter { (_, sticker) -> hasItems(sticker) }
			.flatMapSingleElement { pair ->
				loadFonts(cdnPrefix, userAgent, allowDownloadFonts, pair)
			}
			.flatMapSingleElement { pair -> loadContent(downloader, pair) }
			.flatMapSingleElement { pair -> loadResources(downloader, pair) }
			.doOnSuccess { pair -> notifyStickerReady(progressRelay, id, pair) }
			.doOnError { throwable -> notifyStickerError(progressRelay, id, throwable) }
			.onErrorResumeNext { t: Throwable -> emptyStickerPair(t) }
	}

	/**
	 * Uses StickerV2View.createEmpty(id) when the repository returns no views; when there are
	 * several, only the first is used.
	 */
	private fun List<StickerV2View>.firstOrEmpty(id: Long): StickerV2View {
		return if (isNotEmpty()) {
			first()
		} else {
			StickerV2View.createEmpty(id)
		}
	}

	private fun StickerV2View.resolveStickerPath(): Pair<String, Sticker> {
		// The version is taken from StoragePaths.findStickerId, then from the view's version, then
		// 0. If the lookup gives null and the view says 5, the path uses version 5.
		val localVersion = StoragePaths.findStickerId(stickerId!!) ?: version ?: 0L
		val downloadPath = ContentDownloader.stickerPath.invoke(stickerId!!, localVersion)
		val sticker = StickerRepository.StickerMetaLoader
			.loadStickerFromView(downloadPath, this)
		return Pair(downloadPath, sticker)
	}

	private fun Throwable.logDownloadError(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long
	) {
		printStackTrace()
		progressRelay?.onNext(Pair(DownloadStatus.ERROR, id))
	}

	private fun emptyStickerOnError(it: Throwable): SingleSource<Pair<String, Sticker>> {
		return Single.just(Pair("", Sticker.EMPTY))
	}

	/**
	 * 检查贴纸是否包含条目。
	 *
	 * @return 已验证贴纸的 RxSingle。
	 */
	private fun checkItems(
		id: Long,
		downloadPath: String,
		sticker: Sticker
	): SingleSource<Pair<String, Sticker>> {
		// An empty item list becomes an error, so the final doOnError sends ERROR and the result
		// is the empty pair. Otherwise each item's drawType and triggerType are logged at debug
		// level.
		val items = sticker.items
		if (items.isEmpty()) {
			Log.e("StickerDownloader", "no items in sticker. $id")
			return Single.error(Throwable("no items in sticker."))
		} else {
			for (item in items) {
				Log.d("StickerDownloader", "drawType ${item.drawType}, triggerType ${item.triggerType}")
			}
			return Single.just(Pair(downloadPath, sticker))
		}
	}

	private fun hasItems(sticker: Sticker): Boolean {
		return sticker.items.isNotEmpty()
	}

	/**
	 * 准备贴纸中使用的字体。
	 */
	private fun loadFonts(
		cdnPrefix: String,
		userAgent: String,
		allowDownloadFonts: Boolean,
		pair: Pair<String, Sticker>
	): SingleSource<Pair<String, Sticker>> {
		// Waits for font preparation to finish, then re-emits the incoming pair; the value
		// produced by the font step is dropped.
		return B612FontManager.prepareStickerFonts(
			cdnPrefix,
			userAgent,
			pair.second,
			allowDownloadFonts
		).map { pair }
	}

	/**
	 * 使用 [ContentDownloader] 的发布器准备内容模型。
	 */
	private fun loadContent(
		downloader: ContentDownloader,
		pair: Pair<String, Sticker>
	): SingleSource<Pair<String, Sticker>> {
		return downloader.progressPublisher
			.downloadModels(pair.second.contentModels)
			.map { pair }
	}

	/**
	 * 使用 [ContentDownloader] 的追踪器准备资源。
	 */
	private fun loadResources(
		downloader: ContentDownloader,
		pair: Pair<String, Sticker>
	): SingleSource<Pair<String, Sticker>> {
		return downloader.progressTracker
			.downloadResources(pair.second.resourceNames)
			.map { pair }
	}

	private fun renameResources(pair: Pair<String, Sticker>) {
		val sticker = pair.second
		// A stickerId of -1 skips renaming resource extensions. Because this runs in doOnSuccess
		// before the fallback, the fallback pair is never renamed.
		if (sticker.stickerId != -1L) {
			StickerHelper.renameStickerResourceExtension(sticker)
		}
	}

	private fun notifyStickerReady(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long,
		pair: Pair<String, Sticker>
	) { progressRelay?.onNext(Pair(DownloadStatus.READY, id)) }

	private fun notifyStickerError(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long,
		throwable: Throwable
	) {
		throwable.printStackTrace()
		progressRelay?.onNext(Pair(DownloadStatus.ERROR, id))
	}

	/**
	 * Emits the empty pair instead of completing empty, so a failure still delivers a value to the
	 * subscriber.
	 */
	private fun emptyStickerPair(throwable: Throwable): MaybeSource<Pair<String, Sticker>> {
		return Maybe.just(Pair("", Sticker.EMPTY))
	}
}
