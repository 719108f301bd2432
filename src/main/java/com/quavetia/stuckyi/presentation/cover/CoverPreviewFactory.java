package com.quavetia.stuckyi.presentation.cover;

import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.et5;

/**
 * Builds CoverEditViewModel from the Application and then writes two fields. No init step follows,
 * unlike the template and bridge factories.
 */
public final class CoverPreviewFactory implements Factory<CoverEditViewModel> {
    private final et5<Application> applicationProvider;

    private final et5<FileCachePaths> pluginProvider;

    private final et5<AnalyticsDispatcher> dispatcherProvider;

    public CoverPreviewFactory(et5<Application> applicationProvider,
            et5<FileCachePaths> pluginProvider,
            et5<AnalyticsDispatcher> dispatcherProvider) {
        this.applicationProvider = applicationProvider;
        this.pluginProvider = pluginProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public CoverEditViewModel get() {
        // Passes the et5 fields themselves, so get() runs inside provideInstance and each call
        // yields a new instance.
        return provideInstance(applicationProvider, pluginProvider, dispatcherProvider);
    }

    public static CoverPreviewFactory create(et5<Application> applicationProvider,
            et5<FileCachePaths> pluginProvider,
            et5<AnalyticsDispatcher> dispatcherProvider) {
        return new CoverPreviewFactory(applicationProvider, pluginProvider, dispatcherProvider);
    }

    public static CoverEditViewModel provideInstance(et5<Application> applicationProvider,
            et5<FileCachePaths> pluginProvider,
            et5<AnalyticsDispatcher> dispatcherProvider) {
        // Only the Application reaches the constructor; fileProvider and analyticsExecutor are
        // written afterwards.
        CoverEditViewModel instance = new CoverEditViewModel(applicationProvider.get());
        CoverPreviewInjector.injectPluginRegistry(instance, pluginProvider.get());
        CoverPreviewInjector.injectDispatcher(instance, dispatcherProvider.get());
        return instance;
    }
}
