package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import kotlin.Unit;

import unnamed.Mapper;

public final class TemplateMetaUnitConsumer implements Mapper {
    public final TemplateMeta templateMeta;

    public TemplateMetaUnitConsumer(TemplateMeta templateMeta) {
        this.templateMeta = templateMeta;
    }

    /**
     * Passes the captured TemplateMeta and the Unit to TemplateEditFragment.passMetaThrough, then
     * returns that meta in place of the input.
     */
    @Override
    public final Object apply(Object obj) {
        TemplateMeta templateMeta = this.templateMeta;
        TemplateEditFragment.passMetaThrough(templateMeta, (Unit) obj);
        return templateMeta;
    }
}
