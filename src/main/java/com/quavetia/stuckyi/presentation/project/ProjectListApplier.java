package com.quavetia.stuckyi.presentation.project;

import java.util.List;

import io.reactivex.functions.Function;

// Hands each emitted list to the view model and passes the list on.
public final class ProjectListApplier implements Function {
    
    public final ProjectViewModel owner;
    
    public ProjectListApplier(ProjectViewModel projectViewModel) {
        owner = projectViewModel;
    }
    
    @Override
    public final Object apply(Object object) {
        ProjectViewModel projectViewModel = owner;
        // A non-List item fails this cast with ClassCastException.
        List list = (List) object;
        ProjectViewModel.applyProjectList(projectViewModel, list);
        // The same list is returned, so downstream operators see exactly the list that was
        // applied.
        return list;
    }
}
