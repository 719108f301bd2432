package com.quavetia.stuckyi.presentation.cover;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.et5;

/**
 * Writes two CoverEditViewModel fields and has no init step. CoverPreviewFactory calls these same
 * setters after construction.
 */
public final class CoverPreviewInjector implements MembersInjector<CoverEditViewModel> {
    public CoverPreviewInjector(et5<FileCachePaths> pluginProvider,
            et5<AnalyticsDispatcher> dispatcherProvider) {
        this.pluginProvider = pluginProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public void injectMembers(CoverEditViewModel instance) {
        injectPluginRegistry(instance, pluginProvider.get());
        injectDispatcher(instance, dispatcherProvider.get());
    }

    /**
     * Despite its name, this writes the FileCachePaths into fileProvider.
     */
    public static void injectPluginRegistry(CoverEditViewModel instance,
            FileCachePaths pluginProvider) {
        instance.fileProvider = pluginProvider;
    }

    public static void injectDispatcher(CoverEditViewModel instance,
            AnalyticsDispatcher dispatcherProvider) {
        instance.analyticsExecutor = dispatcherProvider;
    }

    private final et5<FileCachePaths> pluginProvider;

    private final et5<AnalyticsDispatcher> dispatcherProvider;
}
