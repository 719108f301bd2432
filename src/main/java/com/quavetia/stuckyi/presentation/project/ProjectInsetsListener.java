/*
 * Lets a view route window inset dispatch into a static handler on ProjectActivity.
 */
package com.quavetia.stuckyi.presentation.project;

import android.view.View;
import android.view.WindowInsets;

// Passes window insets to the activity and returns them unchanged.
public final class ProjectInsetsListener implements View.OnApplyWindowInsetsListener {
    
    /**
     * Fixed at construction; while a view holds this listener, the activity stays reachable.
     */
    public final ProjectActivity owner;
    
    public ProjectInsetsListener(ProjectActivity projectActivity) {
        owner = projectActivity;
    }
    
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // The activity's handler runs before the return, and the same object comes back, so this
        // listener does not replace the insets.
        ProjectActivity.applyInsets(owner, view, windowInsets);
        return windowInsets;
    }
}
