package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.local.model.ProjectCover;

import java.util.List;


/**
 * RxJava Function that passes its List input, with the held ProjectCover, to
 * CoverFragment.attachCoverList.
 */
public final class ProjectCoverCallback implements Function {
    public final ProjectCover project;

    public ProjectCoverCallback(ProjectCover project) {
        this.project = project;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-List input throws ClassCastException. The stream continues with the held
        // ProjectCover rather than the list.
        CoverFragment.attachCoverList(this.project, (List) obj);
        return this.project;
    }
}
