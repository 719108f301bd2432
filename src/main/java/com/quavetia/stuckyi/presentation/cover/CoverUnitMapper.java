package com.quavetia.stuckyi.presentation.cover;

import com.quavetia.stuckyi.data.local.model.ProjectCover;

import kotlin.Unit;

import unnamed.bj5;

public final class CoverUnitMapper implements bj5 {
    public final ProjectCover projectCover;

    public CoverUnitMapper(final ProjectCover projectCover) {
        this.projectCover = projectCover;
    }

    /**
     * Any non-null input other than Unit throws ClassCastException before onEditCommand runs.
     */
    @Override
    public final Object apply(final Object o) {
        CoverFragment.onEditCommand(this.projectCover, (Unit)o);
        // Passes the captured cover on, not the callback's result.
        return this.projectCover;
    }
}
