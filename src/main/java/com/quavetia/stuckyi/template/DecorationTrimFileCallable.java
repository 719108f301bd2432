/*
 * Callable that holds a DecorationTrim and a TemplateFileMaker and passes both to the static
 * TemplateFileMaker.applyDecoration only when call() runs, not at construction.
 */
package com.quavetia.stuckyi.template;

import com.quavetia.stuckyi.media.model.DecorationTrim;

import java.util.concurrent.Callable;

public final class DecorationTrimFileCallable implements Callable {
    public final DecorationTrim decorationTrim;
    public final TemplateFileMaker templateFileMaker;

    public DecorationTrimFileCallable(DecorationTrim decorationTrim, TemplateFileMaker templateFileMaker) {
        this.decorationTrim = decorationTrim;
        this.templateFileMaker = templateFileMaker;
    }

    @Override
    public final Object call() {
        DecorationTrim decorationTrim = this.decorationTrim;
        TemplateFileMaker.applyDecoration(decorationTrim, this.templateFileMaker);
        // The result is the input trim, not anything produced by applyDecoration.
        return decorationTrim;
    }
}
