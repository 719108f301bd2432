/*
 * RxJava mapping function holding one MediaPlayInfo: apply forwards it with the incoming Unit to
 * CoverDialogFragment.onPrepare and emits the play info, so a Unit event becomes the info it
 * prepared.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;

import kotlin.Unit;


public final class PlayInfoUnitMapper implements Function {
    public final MediaPlayInfo playInfo;

    public PlayInfoUnitMapper(final MediaPlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    @Override
    public final Object apply(final Object o) {
        CoverDialogFragment.onPrepare(this.playInfo, (Unit)o);
        // Passes the captured play info on, not the callback's result.
        return this.playInfo;
    }
}
