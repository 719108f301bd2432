/*
 * RxJava Function that takes a String and passes it, together with the held fragment and
 * MediaPlayInfo, to BridgeChooserFragment.withReversePath.
 */
package com.quavetia.stuckyi.presentation.bridge;

import com.quavetia.plugin.media.model.MediaPlayInfo;

import io.reactivex.functions.Function;

public final class MediaInfoCallback implements Function {
    public final BridgeChooserFragment editor;
    public final MediaPlayInfo mediaInfo;

    public MediaInfoCallback(BridgeChooserFragment editor, MediaPlayInfo mediaInfo) {
        this.editor = editor;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final Object apply(Object obj) {
        // The input is cast to String, so a value of another type throws ClassCastException. The
        // held MediaPlayInfo, not the string, is what the stream continues with.
        BridgeChooserFragment.withReversePath(this.editor, this.mediaInfo, (String) obj);
        return this.mediaInfo;
    }
}
