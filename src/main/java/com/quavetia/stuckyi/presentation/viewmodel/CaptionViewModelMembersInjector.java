/*
 * Assigns EditorViewModel3's dependency fields directly, one static setter per field, and
 * CaptionViewModelFactory.newInstance calls these after construction. The instance injectMembers
 * has an empty body, so in this class only these setters write the fields.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.editor.caption.CaptionGenerator;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;

public final class CaptionViewModelMembersInjector implements MembersInjector<EditorViewModel3> {
    @Override
    public void injectMembers(EditorViewModel3 editorViewModel3) {
    }

    /**
     * The setter names follow the factory's provider names. This one writes autoCaption, and the
     * others write internalFileProvider, stuckyiPreference, implAnalyticsExecutor and
     * stuckyiDeviceInfo.
     */
    public static void setCaptionEditor(EditorViewModel3 editorViewModel3, CaptionGenerator captionGenerator) {
        editorViewModel3.autoCaption = captionGenerator;
    }

    public static void setMediaSource(EditorViewModel3 editorViewModel3, FileCachePaths fileCachePaths) {
        editorViewModel3.internalFileProvider = fileCachePaths;
    }

    public static void setComponentRegistry(EditorViewModel3 editorViewModel3, AppPreferences appPreferences) {
        editorViewModel3.stuckyiPreference = appPreferences;
    }

    public static void setMessageBus(EditorViewModel3 editorViewModel3, AnalyticsDispatcher analyticsDispatcher) {
        editorViewModel3.implAnalyticsExecutor = analyticsDispatcher;
    }

    public static void setHistoryStore(EditorViewModel3 editorViewModel3, UserAgentBuilder userAgentBuilder) {
        editorViewModel3.stuckyiDeviceInfo = userAgentBuilder;
    }
}
