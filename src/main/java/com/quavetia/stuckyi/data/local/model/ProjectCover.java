/*
 * Holds the saved cover state of one project: its id, trim components, media play entries, a
 * timeline value and the chosen media item type. Fields start as an empty id, immutable empty
 * lists, a zero timeline and no selected type. The full constructor and the setters store whatever
 * references they are given. isEmpty looks only at the id, so a cover counts as empty until a
 * non-empty project id is set.
 */
package com.quavetia.stuckyi.data.local.model;

import androidx.annotation.Keep;

import com.quavetia.plugin.media.component.video.MediaItemType;
import com.quavetia.plugin.media.model.MediaPlayInfo;
import com.quavetia.plugin.media.model.component.Trim;

import java.util.Collections;
import java.util.List;

@Keep
public final class ProjectCover {
    private String projectId = "";
    /**
     * Collections.emptyList rejects add, so callers must swap in a new list through setTrims
     * rather than adding to this default; the media list default below behaves the same way.
     */
    private List<Trim<?>> trims = Collections.emptyList();
    private List<MediaPlayInfo> mediaPlayInfoList = Collections.emptyList();
    private Long timeline = 0L;
    private MediaItemType selectedMediaType = null;

    public ProjectCover () {
    }

    public ProjectCover (String id) {
        this.projectId = id;
    }

    public ProjectCover(String projectId, List<Trim<?>> trims, List<MediaPlayInfo> mediaPlayInfoList, Long timeline, MediaItemType selectedMediaType) {
        this.projectId = projectId;
        this.trims = trims;
        this.mediaPlayInfoList = mediaPlayInfoList;
        this.timeline = timeline;
        this.selectedMediaType = selectedMediaType;
    }

    //region getter/setter
    public List<MediaPlayInfo> getMediaPlayInfoList() {
        return mediaPlayInfoList;
    }

    public String getProjectId() {
        return projectId;
    }

    public MediaItemType getSelectedMediaType() {
        return selectedMediaType;
    }

    public Long getTimeline() {
        return timeline;
    }

    public void setTimeline(Long timeline) {
        this.timeline = timeline;
    }

    public List<Trim<?>> getTrims() {
        return trims;
    }

    /**
     * A null id, which the constructors and setProjectId accept, makes this call throw.
     */
    public boolean isEmpty() {
        return this.projectId.isEmpty();
    }
    //endregion

    public void setMediaPlayInfoList(List<MediaPlayInfo> mediaPlayInfoList) {
        this.mediaPlayInfoList = mediaPlayInfoList;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setSelectedMediaType(MediaItemType selectedMediaType) {
        this.selectedMediaType = selectedMediaType;
    }

    public void setTrims(List<Trim<?>> trims) {
        this.trims = trims;
    }
}
