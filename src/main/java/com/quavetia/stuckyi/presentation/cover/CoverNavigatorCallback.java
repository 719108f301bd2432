package com.quavetia.stuckyi.presentation.cover;

import com.quavetia.plugin.media.model.MediaPlayInfo;

import kotlin.Unit;

import unnamed.bj5;

public final class CoverNavigatorCallback implements bj5 {
    public final MediaPlayInfo mediaInfo;

    public CoverNavigatorCallback(MediaPlayInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Casts the argument to Unit and passes it with the captured info to
     * CoverDialogFragment.keepInfo. Returns the captured MediaPlayInfo.
     */
    @Override
    public final Object apply(Object obj) {
        CoverDialogFragment.keepInfo(this.mediaInfo, (Unit) obj);
        return this.mediaInfo;
    }
}
