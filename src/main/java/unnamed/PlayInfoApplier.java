/*
 * RxJava mapping function that holds a MediaPlayInfo and a DecodedFrame, applies them to each
 * incoming TrimExpressionGroup through SimpleMediaPlayerFragment.applyTrimFrame, and emits that
 * same group.
 */
package unnamed;

import com.quavetia.plugin.media.codec.common.DecodedFrame;
import com.quavetia.plugin.media.model.MediaPlayInfo;

import io.reactivex.functions.Function;

public final class PlayInfoApplier implements Function {

    public final MediaPlayInfo playInfo;
    public final DecodedFrame codecParams;

    public PlayInfoApplier(MediaPlayInfo info, DecodedFrame codecParams) {
        playInfo = info;
        this.codecParams = codecParams;
    }

    @Override
    public final Object apply(Object o) {
        // Any changes made by applyTrimFrame are made to this group object, which is then emitted.
        TrimExpressionGroup group = (TrimExpressionGroup) o;
        SimpleMediaPlayerFragment.applyTrimFrame(playInfo, codecParams, group);
        return group;
    }
}
