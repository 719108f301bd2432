package com.quavetia.stuckyi.presentation.editor;

import kotlin.Unit;

import unnamed.bj5;

public final class ProjectUnitMapper implements bj5 {
    public final EditorMenuViewHolder project;

    public ProjectUnitMapper(final EditorMenuViewHolder project) {
        this.project = project;
    }

    /**
     * A non-null input other than Unit throws ClassCastException before the callback runs.
     */
    @Override
    public final Object apply(final Object o) {
        EditorMenuViewHolder.onPreLoadProject(this.project, (Unit)o);
        // Passes the captured holder on, not the callback's result.
        return this.project;
    }
}
