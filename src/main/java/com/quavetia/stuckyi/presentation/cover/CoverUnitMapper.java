/*
 * RxJava mapping function bound to one ProjectCover: each apply passes that cover and the incoming
 * Unit to CoverFragment.onEditCommand, then emits the cover, so a Unit signal becomes the cover it
 * concerns.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectCover;

import kotlin.Unit;


public final class CoverUnitMapper implements Function {
    public final ProjectCover projectCover;

    public CoverUnitMapper(final ProjectCover projectCover) {
        this.projectCover = projectCover;
    }

    @Override
    public final Object apply(final Object o) {
        CoverFragment.onEditCommand(this.projectCover, (Unit)o);
        // Passes the captured cover on, not the callback's result.
        return this.projectCover;
    }
}
