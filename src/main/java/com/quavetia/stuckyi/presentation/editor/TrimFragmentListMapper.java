/*
 * RxJava mapping function holding a ProjectTrim and a MediaFragment: each incoming List goes with
 * both to MediaFragment.onCurrentMediaItems, and the trim is emitted downstream.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectTrim;

import java.util.List;


public final class TrimFragmentListMapper implements Function {
    public final ProjectTrim trim;
    public final MediaFragment fragment;

    public TrimFragmentListMapper(final ProjectTrim trim, final MediaFragment fragment) {
        this.trim = trim;
        this.fragment = fragment;
    }

    @Override
    public final Object apply(final Object o) {
        // Argument order here is trim, fragment, list; TrimFragmentPairMapper passes the fragment
        // first.
        MediaFragment.onCurrentMediaItems(this.trim, this.fragment, (List)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
