/*
 * RxJava mapping function that calls MediaFragment.onCurrentMediaChecked with the captured
 * ProjectTrim and each incoming Boolean, then emits the trim.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectTrim;


public final class TrimBooleanMapper implements Function {
    public final ProjectTrim trim;

    public TrimBooleanMapper(final ProjectTrim trim) {
        this.trim = trim;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.onCurrentMediaChecked(this.trim, (Boolean)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
