package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.media.model.AnimationData;

import kotlin.Pair;

import unnamed.Mapper;

public final class AnimationDataPairApplier implements Mapper {
    public final AnimationData animationData;

    public AnimationDataPairApplier(AnimationData animationData) {
        this.animationData = animationData;
    }

    /**
     * Like AnimationDataPairConsumer but calls forwardAnimationDataPair. The input must be a Pair,
     * and the AnimationData is returned.
     */
    @Override
    public final Object apply(Object obj) {
        AnimationData animationData = this.animationData;
        TemplateLoader.forwardAnimationDataPair(animationData, (Pair) obj);
        return animationData;
    }
}
