/*
 * Loads cover metadata for an id and version on the io scheduler. The path comes from
 * ContentDownloader.coverTemplatePath and is parsed by TemplateMetaLoader. A non-null progress
 * subject receives READY or ERROR, paired with the id. Any failure is printed and replaced with an
 * empty CoverMeta, so the returned Single emits a value instead of an error.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.subjects.Subject
import io.reactivex.SingleSource
import unnamed.TemplateMetaLoader

/**
 * 加载封面元数据。
 *
 * 接受可选的 Relay 上报就绪或错误状态。
 */
object CoverLoader {

	/**
	 * 异步加载封面文件。若传入 [progressRelay] 则发送就绪或错误状态。
	 */
	@JvmStatic
	fun loadCoverAsync(
		id: Long,
		version: Long,
		progressRelay: Subject<Pair<DownloadStatus, Long>>?
	): Single<CoverMeta> {
		return Single.fromCallable { loadCoverMeta(id, version) }
			.subscribeOn(Schedulers.io())
			.doOnSuccess { coverMeta -> notifyCoverReady(progressRelay, id, coverMeta) }
			.doOnError { throwable -> notifyCoverError(progressRelay, id, throwable) }
			.onErrorResumeNext { throwable -> emptyCoverMeta(throwable) }
	}

	private fun loadCoverMeta(id: Long, version: Long): CoverMeta {
		val coverPath = ContentDownloader.coverTemplatePath.invoke(id, version)
		return TemplateMetaLoader.loadCoverMeta(coverPath)
	}

	private fun notifyCoverReady(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long,
		coverMeta: CoverMeta
	) { progressRelay?.onNext(Pair(DownloadStatus.READY, id)) }

	private fun notifyCoverError(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long,
		throwable: Throwable
	) {
		throwable.printStackTrace()
		progressRelay?.onNext(Pair(DownloadStatus.ERROR, id))
	}

	private fun emptyCoverMeta(throwable: Throwable): SingleSource<CoverMeta> {
		return Single.just(CoverMeta())
	}
}
