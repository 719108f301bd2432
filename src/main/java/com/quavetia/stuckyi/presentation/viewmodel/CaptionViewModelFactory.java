/*
 * Builds an EditorViewModel3 for Dagger. get() hands the six stored providers to the static
 * newInstance. That method constructs the view model from the Application and then fills five
 * fields through the static setters of CaptionViewModelMembersInjector. create only wraps the
 * constructor, so the factory holds nothing but providers. Each get() asks every provider once and
 * returns a new EditorViewModel3, and no follow-up method runs after the setters.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.editor.caption.CaptionGenerator;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;

public final class CaptionViewModelFactory implements Factory<EditorViewModel3> {
    /**
     * Only the Application reaches the EditorViewModel3 constructor; the other five providers feed
     * setters after construction.
     */
    private final Provider<Application> application;
    /**
     * setCaptionEditor writes what this provider returns into the view model's autoCaption field.
     */
    private final Provider<CaptionGenerator> captionEditor;
    private final Provider<FileCachePaths> mediaSource;
    private final Provider<AppPreferences> componentRegistry;
    private final Provider<AnalyticsDispatcher> messageBus;
    private final Provider<UserAgentBuilder> historyStore;

    public CaptionViewModelFactory(Provider<Application> application, Provider<CaptionGenerator> captionEditor, Provider<FileCachePaths> mediaSource, Provider<AppPreferences> componentRegistry, Provider<AnalyticsDispatcher> messageBus, Provider<UserAgentBuilder> historyStore) {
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

    public static CaptionViewModelFactory create(Provider<Application> application, Provider<CaptionGenerator> captionEditor, Provider<FileCachePaths> mediaSource, Provider<AppPreferences> componentRegistry, Provider<AnalyticsDispatcher> messageBus, Provider<UserAgentBuilder> historyStore) {
        return new CaptionViewModelFactory(application, captionEditor, mediaSource, componentRegistry, messageBus, historyStore);
    }

    public static EditorViewModel3 newInstance(Provider<Application> application, Provider<CaptionGenerator> captionEditor, Provider<FileCachePaths> mediaSource, Provider<AppPreferences> componentRegistry, Provider<AnalyticsDispatcher> messageBus, Provider<UserAgentBuilder> historyStore) {
        // The providers are asked in parameter order, Application first; if any get() throws, the
        // half-built view model is dropped and nothing is returned.
        EditorViewModel3 editorViewModel3 = new EditorViewModel3(application.get());
        CaptionViewModelMembersInjector.setCaptionEditor(editorViewModel3, captionEditor.get());
        CaptionViewModelMembersInjector.setMediaSource(editorViewModel3, mediaSource.get());
        CaptionViewModelMembersInjector.setComponentRegistry(editorViewModel3, componentRegistry.get());
        CaptionViewModelMembersInjector.setMessageBus(editorViewModel3, messageBus.get());
        // The setters store what the providers return without any check, so a null from a provider
        // ends up as a null field.
        CaptionViewModelMembersInjector.setHistoryStore(editorViewModel3, historyStore.get());
        return editorViewModel3;
    }
}
