/*
 * Callable that puts off a call to the static TemplateFileMaker.applyPip, with its PipContentsIOS,
 * PipTrim and TemplateFileMaker in that order, until call() runs.
 */
package com.quavetia.stuckyi.template;

import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS;
import com.quavetia.stuckyi.media.model.PipTrim;

import java.util.concurrent.Callable;

public final class PipContentsFileCallable implements Callable {
    public final PipContentsIOS pipContents;
    public final PipTrim pipTrim;
    public final TemplateFileMaker templateFileMaker;

    public PipContentsFileCallable(PipContentsIOS pipContentsIOS, PipTrim pipTrim, TemplateFileMaker templateFileMaker) {
        this.pipContents = pipContentsIOS;
        this.pipTrim = pipTrim;
        this.templateFileMaker = templateFileMaker;
    }

    @Override
    public final Object call() {
        PipContentsIOS pipContentsIOS = this.pipContents;
        TemplateFileMaker.applyPip(pipContentsIOS, this.pipTrim, this.templateFileMaker);
        // Returns the PipContentsIOS, not the PipTrim, so a caller chaining on the result receives
        // the contents object.
        return pipContentsIOS;
    }
}
