/*
 * Callable that, when invoked, passes the captured EditorViewModel2, MediaPlayInfo, two flags and
 * an Integer to EditorViewModel2.applyMediaInfo. It then returns the captured MediaPlayInfo.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.plugin.media.model.MediaPlayInfo;

import java.util.concurrent.Callable;

public final class ViewModelPlayCallable implements Callable {

    public final EditorViewModel2 viewModel;
    public final MediaPlayInfo mediaPlayInfo;
    public final boolean firstFlag;
    public final boolean secondFlag;
    /**
     * This is a boxed Integer, so it may be null. It is handed on as is, without being unboxed
     * here.
     */
    public final Integer value;

    public ViewModelPlayCallable(EditorViewModel2 editorViewModel2, MediaPlayInfo mediaPlayInfo, boolean firstFlag, boolean secondFlag, Integer value) {
        viewModel = editorViewModel2;
        this.mediaPlayInfo = mediaPlayInfo;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.value = value;
    }

    @Override
    public final Object call() {
        EditorViewModel2.applyMediaInfo(viewModel, mediaPlayInfo, firstFlag, secondFlag, value);
        return mediaPlayInfo;
    }
}
