/*
 * Creates a CoverEditViewModel from the Application and fills fileProvider and analyticsExecutor
 * through CoverPreviewInjector's static setters. Unlike AppBridgeFactory and
 * CoverControllerFactory, it calls no init method afterwards, and
 * CoverPreviewInjector.injectMembers has none either, so both paths end in the same state. Each
 * get() builds a new instance.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;

public final class CoverPreviewFactory implements Factory<CoverEditViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<FileCachePaths> pluginProvider;

    private final Provider<AnalyticsDispatcher> dispatcherProvider;

    /**
     * pluginProvider carries the FileCachePaths, which ends up in fileProvider. dispatcherProvider
     * carries the AnalyticsDispatcher, which ends up in analyticsExecutor.
     */
    public CoverPreviewFactory(Provider<Application> applicationProvider,
            Provider<FileCachePaths> pluginProvider,
            Provider<AnalyticsDispatcher> dispatcherProvider) {
        this.applicationProvider = applicationProvider;
        this.pluginProvider = pluginProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public CoverEditViewModel get() {
        // Passes the Provider fields themselves, so get() runs inside provideInstance and each call
        // yields a new instance.
        return provideInstance(applicationProvider, pluginProvider, dispatcherProvider);
    }

    public static CoverPreviewFactory create(Provider<Application> applicationProvider,
            Provider<FileCachePaths> pluginProvider,
            Provider<AnalyticsDispatcher> dispatcherProvider) {
        return new CoverPreviewFactory(applicationProvider, pluginProvider, dispatcherProvider);
    }

    /**
     * The Application is resolved first, then FileCachePaths, then AnalyticsDispatcher. A throwing
     * get() stops before the instance is returned.
     */
    public static CoverEditViewModel provideInstance(Provider<Application> applicationProvider,
            Provider<FileCachePaths> pluginProvider,
            Provider<AnalyticsDispatcher> dispatcherProvider) {
        CoverEditViewModel instance = new CoverEditViewModel(applicationProvider.get());
        CoverPreviewInjector.injectPluginRegistry(instance, pluginProvider.get());
        CoverPreviewInjector.injectDispatcher(instance, dispatcherProvider.get());
        return instance;
    }
}
