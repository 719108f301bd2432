/*
 * Ties one fixed TemplateMeta to an RxJava Function. Each Unit input goes with it to
 * TemplateAssetDownloader.passTemplateMeta, and the TemplateMeta is returned in place of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import kotlin.Unit;


public final class TemplateMetaUnitApplier implements Function {
    public final TemplateMeta templateMeta;

    public TemplateMetaUnitApplier(TemplateMeta templateMeta) {
        this.templateMeta = templateMeta;
    }

    @Override
    public final Object apply(Object obj) {
        TemplateMeta templateMeta = this.templateMeta;
        // Any input other than a Unit or null fails this cast with ClassCastException.
        TemplateAssetDownloader.passTemplateMeta(templateMeta, (Unit) obj);
        return templateMeta;
    }
}
