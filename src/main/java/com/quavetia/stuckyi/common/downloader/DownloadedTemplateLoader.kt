/*
 * Loads template metadata asynchronously on the io scheduler. It resolves the directory through
 * ContentDownloader.templatePath, then reads it with TemplateMetaLoader. When a progress subject
 * is passed, it receives the id with READY on success or ERROR on failure. Errors are printed and
 * replaced by an empty TemplateMeta, so subscribers get a value rather than an error.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.subjects.Subject
import io.reactivex.SingleSource
import unnamed.TemplateMetaLoader

/**
 * 加载模板元数据。
 *
 * 接受可选的 Relay 上报就绪或错误状态。
 */
object DownloadedTemplateLoader {

	/**
	 * 异步加载模板文件。若传入 [progressRelay] 则发送就绪或错误状态。
	 */
	@JvmStatic
	fun loadTemplateAsync(
		id: Long,
		version: Long,
		progressRelay: Subject<Pair<DownloadStatus, Long>>?
	): Single<TemplateMeta> {
		return Single.fromCallable { loadTemplateMeta(id, version) }
			.subscribeOn(Schedulers.io())
			.doOnSuccess { templateMeta -> notifyTemplateReady(progressRelay, id, templateMeta) }
			.doOnError { throwable -> notifyTemplateError(progressRelay, id, throwable) }
			.onErrorResumeNext { throwable -> emptyTemplateMeta(throwable) }
	}

	private fun loadTemplateMeta(id: Long, version: Long): TemplateMeta {
		val templateDir = ContentDownloader.templatePath.invoke(id, version)
		return TemplateMetaLoader.loadTemplateMeta(templateDir)
	}

	private fun notifyTemplateReady(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long,
		templateMeta: TemplateMeta
	) { progressRelay?.onNext(Pair(DownloadStatus.READY, id)) }

	private fun notifyTemplateError(
		progressRelay: Subject<Pair<DownloadStatus, Long>>?,
		id: Long,
		throwable: Throwable
	) {
		throwable.printStackTrace()
		progressRelay?.onNext(Pair(DownloadStatus.ERROR, id))
	}

	private fun emptyTemplateMeta(throwable: Throwable): SingleSource<TemplateMeta> {
		return Single.just(TemplateMeta())
	}
}
