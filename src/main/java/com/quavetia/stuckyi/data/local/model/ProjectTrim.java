/*
 * Editable trim state for one project id: media play entries, trim components and an optional base
 * text style. Lists start empty, and the getters recreate them when a setter has stored null. copy
 * builds a duplicate whose lists and elements are separate from the source.
 */
package com.quavetia.stuckyi.data.local.model;

import androidx.annotation.Keep;

import com.quavetia.plugin.media.model.MediaPlayInfo;
import com.quavetia.plugin.media.model.component.Trim;
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class ProjectTrim {
    public ProjectTrim(String id) {
        this.id = id;
        mediaPlayInfoList = new ArrayList<>();
        trims = new ArrayList<>();
    }

    private String id;
    private List<MediaPlayInfo> mediaPlayInfoList;
    private List<Trim<?>> trims;
    private CustomTextStyle basicTextStyle;

    /**
     * Placeholder whose id is the literal "empty", with both lists empty and no text style.
     */
    public final static ProjectTrim createEmpty() {
        ProjectTrim trim = new ProjectTrim("empty");
        return trim;
    }

    /**
     * Each media entry is copied with info.copy(true, null) and each trim with its own copy, so
     * the new lists hold fresh elements. The text style reference is shared with the source rather
     * than copied.
     */
    public final ProjectTrim copy () {
        ProjectTrim source = new ProjectTrim(id);
        source.mediaPlayInfoList = new ArrayList<>();
        source.trims = new ArrayList<>();
        for (MediaPlayInfo info : getMediaPlayInfoList()) {
            source.getMediaPlayInfoList().add(info.copy(true, null));
        }

        for (Trim<?> trim : getTrims()) {
            source.getTrims().add(trim.copy());
        }

        if (basicTextStyle != null) {
            source.setBasicTextStyle(basicTextStyle);
        }

        return source;
    }

    public final CustomTextStyle getBasicTextStyle() {
        return basicTextStyle;
    }

    public final String getId() {
        return id;
    }

    /**
     * Lazy creation means this getter and getTrims never return null; a list set to null is
     * replaced by a new empty one on the next read.
     */
    public final List<MediaPlayInfo> getMediaPlayInfoList() {
        if (mediaPlayInfoList == null) {
            mediaPlayInfoList = new ArrayList<>();
        }
        return mediaPlayInfoList;
    }

    public final List<Trim<?>> getTrims() {
        if (trims == null) {
            trims = new ArrayList<>();
        }
        return trims;
    }

    public final void setBasicTextStyle(CustomTextStyle value) {
        basicTextStyle = value;
    }

    public final void setId(String value) {
        id = value;
    }

    public final void setMediaPlayInfoList(List<MediaPlayInfo> value) {
        mediaPlayInfoList = value;
    }

    public final void setTrims(List<Trim<?>> value) {
        trims = value;
    }
}
