/*
 * Ties one fixed TemplateMeta to an RxJava Function. Each MediaLoaderMode input goes with it to
 * SavedTemplateMainFragment.withMediaLoaderMode, and the captured TemplateMeta is returned in
 * place of the mode.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode;


public final class TemplateMetaModeConsumer implements Function {
    public final TemplateMeta templateMeta;

    public TemplateMetaModeConsumer(TemplateMeta templateMeta) {
        this.templateMeta = templateMeta;
    }

    @Override
    public final Object apply(Object obj) {
        TemplateMeta templateMeta = this.templateMeta;
        // An input that is not a MediaLoaderMode fails the cast with ClassCastException.
        SavedTemplateMainFragment.withMediaLoaderMode(templateMeta, (MediaLoaderMode) obj);
        return templateMeta;
    }
}
