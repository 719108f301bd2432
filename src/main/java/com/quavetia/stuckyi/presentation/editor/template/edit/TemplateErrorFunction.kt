package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Single

/**
 * Turns any sticker download failure into a failed Single, which aborts the whole template
 * download chain.
 */
object TemplateErrorFunction : (TemplateLoader.DownloadException) -> Single<Unit> {
    override fun invoke(exception: TemplateLoader.DownloadException): Single<Unit> {
        return Single.error(exception)
    }
}
