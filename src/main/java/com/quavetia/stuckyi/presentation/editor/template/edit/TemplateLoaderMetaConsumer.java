/*
 * Ties one TemplateLoader to an RxJava Function. Each input TemplateMeta goes with that loader to
 * the static TemplateLoader.forwardTemplateMeta, and the same TemplateMeta is returned, so the
 * item passes through unchanged.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;


public final class TemplateLoaderMetaConsumer implements Function {
    public final TemplateLoader templateLoader;

    public TemplateLoaderMetaConsumer(TemplateLoader templateLoader) {
        this.templateLoader = templateLoader;
    }

    @Override
    public final Object apply(Object obj) {
        TemplateLoader templateLoader = this.templateLoader;
        TemplateMeta meta = (TemplateMeta) obj;
        TemplateLoader.forwardTemplateMeta(templateLoader, meta);
        // Unlike most of the wrappers in this package, this returns the input meta, not the
        // captured field.
        return meta;
    }
}
