/*
 * Ties one fixed AnimationData to an RxJava Function. Each input Pair is passed with it to
 * TemplateLoader.forwardAnimationDataPair, and the captured AnimationData, not the Pair, is
 * returned.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.media.model.AnimationData;

import kotlin.Pair;


public final class AnimationDataPairApplier implements Function {
    public final AnimationData animationData;

    public AnimationDataPairApplier(AnimationData animationData) {
        this.animationData = animationData;
    }

    @Override
    public final Object apply(Object obj) {
        AnimationData animationData = this.animationData;
        // An input that is not a Pair fails this cast with ClassCastException before the static
        // call runs.
        TemplateLoader.forwardAnimationDataPair(animationData, (Pair) obj);
        return animationData;
    }
}
