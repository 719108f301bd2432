/*
 * Wraps one fixed TransitionModel as a Callable. call() passes it to
 * TemplateLoader.passTransitionModel and then returns that same model.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.media.model.TransitionModel;

import java.util.concurrent.Callable;

public final class TransitionModelCallable implements Callable {
    public final TransitionModel transitionModel;

    public TransitionModelCallable(TransitionModel transitionModel) {
        this.transitionModel = transitionModel;
    }

    @Override
    public final Object call() {
        TransitionModel transitionModel = this.transitionModel;
        // Anything passTransitionModel throws propagates out of call(), and the model is not
        // returned in that case.
        TemplateLoader.passTransitionModel(transitionModel);
        return transitionModel;
    }
}
