/*
 * Turns each template download exception into a Maybe that fails with that same exception.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Maybe

object TemplateErrorFunction : (TemplateLoader.DownloadException) -> Maybe<Unit> {
    override fun invoke(exception: TemplateLoader.DownloadException): Maybe<Unit> {
        return Maybe.error(exception)
    }
}
