/*
 * Same shape as TrimBooleanMapper, but it routes the captured ProjectTrim and each incoming
 * Boolean to MediaFragment.onCurrentMediaToggled before emitting the trim.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectTrim;


public final class TrimBooleanMapper2 implements Function {
    public final ProjectTrim trim;

    public TrimBooleanMapper2(final ProjectTrim trim) {
        this.trim = trim;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.onCurrentMediaToggled(this.trim, (Boolean)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
