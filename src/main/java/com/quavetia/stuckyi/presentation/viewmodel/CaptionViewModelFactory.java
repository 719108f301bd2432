package com.quavetia.stuckyi.presentation.viewmodel;

import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.editor.caption.CaptionGenerator;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.et5;
import unnamed.UserAgentBuilder;

/**
 * Builds a new EditorViewModel3 on every get(). No finishing call follows the setters, so nothing
 * runs automatically once wiring completes.
 */
public final class CaptionViewModelFactory implements Factory<EditorViewModel3> {
    private final et5<Application> application;
    private final et5<CaptionGenerator> captionEditor;
    private final et5<FileCachePaths> mediaSource;
    private final et5<AppPreferences> componentRegistry;
    private final et5<AnalyticsDispatcher> messageBus;
    private final et5<UserAgentBuilder> historyStore;

    public CaptionViewModelFactory(et5<Application> application, et5<CaptionGenerator> captionEditor, et5<FileCachePaths> mediaSource, et5<AppPreferences> componentRegistry, et5<AnalyticsDispatcher> messageBus, et5<UserAgentBuilder> historyStore) {
        this.application = application;
        this.captionEditor = captionEditor;
        this.mediaSource = mediaSource;
        this.componentRegistry = componentRegistry;
        this.messageBus = messageBus;
        this.historyStore = historyStore;
    }

    @Override
    public EditorViewModel3 get() {
        return newInstance(this.application, this.captionEditor, this.mediaSource, this.componentRegistry, this.messageBus, this.historyStore);
    }

    public static CaptionViewModelFactory create(et5<Application> application, et5<CaptionGenerator> captionEditor, et5<FileCachePaths> mediaSource, et5<AppPreferences> componentRegistry, et5<AnalyticsDispatcher> messageBus, et5<UserAgentBuilder> historyStore) {
        return new CaptionViewModelFactory(application, captionEditor, mediaSource, componentRegistry, messageBus, historyStore);
    }

    /**
     * The Application goes to the constructor. The other five holders are read in parameter order
     * and their values assigned afterwards. If any get() throws, no view model is returned.
     */
    public static EditorViewModel3 newInstance(et5<Application> application, et5<CaptionGenerator> captionEditor, et5<FileCachePaths> mediaSource, et5<AppPreferences> componentRegistry, et5<AnalyticsDispatcher> messageBus, et5<UserAgentBuilder> historyStore) {
        EditorViewModel3 editorViewModel3 = new EditorViewModel3(application.get());
        CaptionViewModelMembersInjector.setCaptionEditor(editorViewModel3, captionEditor.get());
        CaptionViewModelMembersInjector.setMediaSource(editorViewModel3, mediaSource.get());
        CaptionViewModelMembersInjector.setComponentRegistry(editorViewModel3, componentRegistry.get());
        CaptionViewModelMembersInjector.setMessageBus(editorViewModel3, messageBus.get());
        CaptionViewModelMembersInjector.setHistoryStore(editorViewModel3, historyStore.get());
        return editorViewModel3;
    }
}
