/*
 * Ties one fixed AnimationData to an RxJava Function. Each input Pair goes with it to
 * TemplateLoader.passAnimationDataPair, and the captured object is handed on in place of the Pair.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.media.model.AnimationData;

import kotlin.Pair;


public final class AnimationDataPairConsumer implements Function {
    public final AnimationData animationData;

    public AnimationDataPairConsumer(AnimationData animationData) {
        this.animationData = animationData;
    }

    @Override
    public final Object apply(Object obj) {
        AnimationData animationData = this.animationData;
        TemplateLoader.passAnimationDataPair(animationData, (Pair) obj);
        // Because the field is returned rather than obj, every item reaching this function maps to
        // the same AnimationData instance.
        return animationData;
    }
}
