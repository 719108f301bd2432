/*
 * Mutable record tying a project id to a style id and a category id, plus a ratio that the
 * constructor leaves at zero and only setRatio changes.
 */
package com.quavetia.stuckyi.data.local.model;

import androidx.annotation.Keep;

@Keep
public final class ProjectStyleInfo {
    /**
     * Shared placeholder with an empty id and both ids at -1; the field and the object's setters
     * are mutable, so changing it affects every holder of EMPTY.
     */
    public static ProjectStyleInfo EMPTY = new ProjectStyleInfo("", -1, -1);
    public ProjectStyleInfo (String projectId, long styleId, long categoryId) {
        this.projectId = projectId;
        this.styleId = styleId;
        this.categoryId = categoryId;
    }
    private String projectId;
    private long styleId;
    private long categoryId;
    private double ratio = 0;

    public final long getCategoryId() {
        return categoryId;
    }

    public String getProjectId() {
        return projectId;
    }

    public final double getRatio() {
        return ratio;
    }

    public long getStyleId() {
        return styleId;
    }

    public final void setCategoryId(long value) {
        categoryId = value;
    }

    public void setProjectId(String id) {
        projectId = id;
    }

    public void setRatio(double value) {
        ratio = value;
    }

    public void setStyleId(long id) {
        styleId = id;
    }
}
