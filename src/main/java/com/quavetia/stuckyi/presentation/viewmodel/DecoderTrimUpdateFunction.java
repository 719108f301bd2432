/*
 * RxJava mapper that receives a Pair and calls StickerTrimViewModel.wrapDecoderAnimationData with
 * the captured AnimationData, DecoderTrim and MediaPlayInfo plus that Pair. It then emits the
 * captured AnimationData.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;
import com.quavetia.plugin.media.model.component.impl.DecoderTrim;
import com.quavetia.stuckyi.media.model.AnimationData;

import kotlin.Pair;


public final class DecoderTrimUpdateFunction implements Function {

    public final AnimationData animationData;
    public final DecoderTrim decoderTrim;
    public final MediaPlayInfo mediaPlayInfo;

    public DecoderTrimUpdateFunction(AnimationData animationData, DecoderTrim decoderTrim, MediaPlayInfo mediaPlayInfo) {
        this.animationData = animationData;
        this.decoderTrim = decoderTrim;
        this.mediaPlayInfo = mediaPlayInfo;
    }

    @Override
    public final Object apply(Object obj) {
        Pair pair = (Pair) obj;
        StickerTrimViewModel.wrapDecoderAnimationData(animationData, decoderTrim, mediaPlayInfo, pair);
        // Every item maps to the same AnimationData reference. The only differences from
        // AnimationUpdateFunction are that this passes a DecoderTrim and calls
        // wrapDecoderAnimationData.
        return animationData;
    }
}
