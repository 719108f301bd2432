/*
 * RxJava mapping function that turns a Unit signal into the captured TemplateMeta, first handing
 * both to MediaFragment.onPreLoadTemplateMeta.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import kotlin.Unit;


public final class TemplateMetaMapper implements Function {
    public final TemplateMeta templateMeta;

    public TemplateMetaMapper(final TemplateMeta templateMeta) {
        this.templateMeta = templateMeta;
    }

    @Override
    public final Object apply(final Object o) {
        // An item that is not a Unit fails this cast with ClassCastException before the callback
        // runs.
        MediaFragment.onPreLoadTemplateMeta(this.templateMeta, (Unit)o);
        // Passes the captured template meta on, not the callback's result.
        return this.templateMeta;
    }
}
