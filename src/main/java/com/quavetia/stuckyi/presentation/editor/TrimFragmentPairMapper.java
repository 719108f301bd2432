/*
 * RxJava mapping function that forwards the captured MediaFragment, the captured ProjectTrim and
 * each incoming List to MediaFragment.onEditTransitionTrims, then emits the trim.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectTrim;

import java.util.List;


public final class TrimFragmentPairMapper implements Function {
    public final MediaFragment fragment;
    public final ProjectTrim trim;

    public TrimFragmentPairMapper(final MediaFragment fragment, final ProjectTrim trim) {
        this.fragment = fragment;
        this.trim = trim;
    }

    @Override
    public final Object apply(final Object o) {
        // The fragment comes before the trim here, the same order as this class's constructor.
        MediaFragment.onEditTransitionTrims(this.fragment, this.trim, (List)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
