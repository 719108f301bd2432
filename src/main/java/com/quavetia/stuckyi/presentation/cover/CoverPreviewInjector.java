/*
 * Writes fileProvider and analyticsExecutor on an existing CoverEditViewModel from two Providers.
 * CoverPreviewFactory uses the same static setters, and neither path calls an init method, so the
 * view model is ready as soon as both fields are written.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class CoverPreviewInjector implements MembersInjector<CoverEditViewModel> {
    public CoverPreviewInjector(Provider<FileCachePaths> pluginProvider,
            Provider<AnalyticsDispatcher> dispatcherProvider) {
        this.pluginProvider = pluginProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public void injectMembers(CoverEditViewModel instance) {
        injectPluginRegistry(instance, pluginProvider.get());
        injectDispatcher(instance, dispatcherProvider.get());
    }

    public static void injectPluginRegistry(CoverEditViewModel instance,
            FileCachePaths pluginProvider) {
        instance.fileProvider = pluginProvider;
    }

    public static void injectDispatcher(CoverEditViewModel instance,
            AnalyticsDispatcher dispatcherProvider) {
        instance.analyticsExecutor = dispatcherProvider;
    }

    private final Provider<FileCachePaths> pluginProvider;

    private final Provider<AnalyticsDispatcher> dispatcherProvider;
}
