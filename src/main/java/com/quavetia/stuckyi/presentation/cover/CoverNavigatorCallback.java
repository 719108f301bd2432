/*
 * RxJava Function that passes its Unit input, with the held MediaPlayInfo, to
 * CoverDialogFragment.keepInfo.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;

import kotlin.Unit;


public final class CoverNavigatorCallback implements Function {
    public final MediaPlayInfo mediaInfo;

    public CoverNavigatorCallback(MediaPlayInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-Unit input throws ClassCastException. Each accepted Unit is mapped to the same
        // captured MediaPlayInfo.
        CoverDialogFragment.keepInfo(this.mediaInfo, (Unit) obj);
        return this.mediaInfo;
    }
}
