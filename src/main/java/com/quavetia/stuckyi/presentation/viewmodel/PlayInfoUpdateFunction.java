/*
 * RxJava mapper over MediaPlayInfo items. Each item is passed to
 * MediaPlayerViewModelKt.adjustTransformAndReturn after the captured MediaPlayInfo and
 * EditorViewModel2, and is then emitted unchanged.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.MediaPlayInfo;


public final class PlayInfoUpdateFunction implements Function {

    public final MediaPlayInfo playInfo;
    public final EditorViewModel2 viewModel;

    public PlayInfoUpdateFunction(MediaPlayInfo mediaPlayInfo, EditorViewModel2 editorViewModel2) {
        playInfo = mediaPlayInfo;
        viewModel = editorViewModel2;
    }

    @Override
    public final Object apply(Object obj) {
        MediaPlayInfo mediaPlayInfo = playInfo;
        EditorViewModel2 editorViewModel2 = viewModel;
        MediaPlayInfo info = (MediaPlayInfo) obj;
        // Any return value of the helper is ignored. The incoming item, not the captured playInfo,
        // is what flows downstream.
        MediaPlayerViewModelKt.adjustTransformAndReturn(mediaPlayInfo, editorViewModel2, info);
        return info;
    }
}
