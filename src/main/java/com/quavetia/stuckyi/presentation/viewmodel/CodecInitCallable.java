/*
 * Callable that, when run, passes the captured DecodedFrame to EditorViewModel2.copyYuvData and
 * returns the same frame. The work happens on whatever thread invokes call().
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.plugin.media.codec.common.DecodedFrame;

import java.util.concurrent.Callable;

public final class CodecInitCallable implements Callable {

    public final DecodedFrame frame;

    public CodecInitCallable(DecodedFrame decodedFrame) {
        frame = decodedFrame;
    }

    @Override
    public final Object call() {
        EditorViewModel2.copyYuvData(frame);
        return frame;
    }
}
