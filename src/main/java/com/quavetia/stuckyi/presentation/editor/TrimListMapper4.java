/*
 * RxJava mapping function that hands the captured ProjectTrim and each incoming List to
 * MediaFragment.onRequestMediaItems and emits the trim afterward.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectTrim;

import java.util.List;


public final class TrimListMapper4 implements Function {
    public final ProjectTrim trim;

    public TrimListMapper4(final ProjectTrim trim) {
        this.trim = trim;
    }

    @Override
    public final Object apply(final Object o) {
        // The raw cast accepts any List, whatever its elements.
        MediaFragment.onRequestMediaItems(this.trim, (List)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
