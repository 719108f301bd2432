package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import kotlin.Unit;


public final class TemplateMetaUnitConsumer implements Function {
    public final TemplateMeta templateMeta;

    public TemplateMetaUnitConsumer(TemplateMeta templateMeta) {
        this.templateMeta = templateMeta;
    }

    /**
     * Passes the captured TemplateMeta and the Unit to TemplateMainFragment.passMetaThrough, then
     * returns that meta in place of the input.
     */
    @Override
    public final Object apply(Object obj) {
        TemplateMeta templateMeta = this.templateMeta;
        TemplateMainFragment.passMetaThrough(templateMeta, (Unit) obj);
        return templateMeta;
    }
}
