/*
 * RxJava mapping function bound to one EditorMenuViewHolder: on each Unit it calls
 * EditorMenuViewHolder.onPreLoadProject with that holder, then emits the holder in the Unit's
 * place.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class ProjectUnitMapper implements Function {
    public final EditorMenuViewHolder project;

    public ProjectUnitMapper(final EditorMenuViewHolder project) {
        this.project = project;
    }

    @Override
    public final Object apply(final Object o) {
        EditorMenuViewHolder.onPreLoadProject(this.project, (Unit)o);
        // Passes the captured holder on, not the callback's result.
        return this.project;
    }
}
