package com.quavetia.stuckyi.presentation.editor;

import com.quavetia.stuckyi.data.local.model.ProjectTrim;

import java.util.List;

import unnamed.bj5;

public final class TrimListMapper implements bj5 {
    public final ProjectTrim trim;

    public TrimListMapper(final ProjectTrim trim) {
        this.trim = trim;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.onCurrentMediaLoaded(this.trim, (List)o);
        // Passes the captured trim on, not the callback's result.
        return this.trim;
    }
}
