/*
 * Ties one fixed List to an RxJava Function. Each input TemplateMeta goes with that list to
 * TemplateEditFragment2.applyResourceData, and the input meta is returned unchanged.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import java.util.List;


public final class TemplateMetaListApplier implements Function {
    public final List list;

    public TemplateMetaListApplier(List list) {
        this.list = list;
    }

    @Override
    public final Object apply(Object obj) {
        List list = this.list;
        // An input that is not a TemplateMeta fails this cast with ClassCastException before
        // applyResourceData runs.
        TemplateMeta meta = (TemplateMeta) obj;
        TemplateEditFragment2.applyResourceData(list, meta);
        return meta;
    }
}
