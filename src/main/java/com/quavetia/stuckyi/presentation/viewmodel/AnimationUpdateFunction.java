/*
 * RxJava mapper that takes a Pair item and passes it, along with the captured AnimationData,
 * PipTrim and MediaPlayInfo, to StickerTrimViewModel.wrapPipAnimationData. It then emits the
 * captured AnimationData in place of the Pair.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;
import com.quavetia.stuckyi.media.model.AnimationData;
import com.quavetia.stuckyi.media.model.PipTrim;

import kotlin.Pair;


public final class AnimationUpdateFunction implements Function {

    public final AnimationData animationData;
    public final PipTrim pipTrim;
    public final MediaPlayInfo mediaPlayInfo;

    public AnimationUpdateFunction(AnimationData animationData, PipTrim pipTrim, MediaPlayInfo mediaPlayInfo) {
        this.animationData = animationData;
        this.pipTrim = pipTrim;
        this.mediaPlayInfo = mediaPlayInfo;
    }

    @Override
    public final Object apply(Object obj) {
        Pair pair = (Pair) obj;
        StickerTrimViewModel.wrapPipAnimationData(animationData, pipTrim, mediaPlayInfo, pair);
        // The result is always the captured object, so every item maps to the same AnimationData
        // reference.
        return animationData;
    }
}
