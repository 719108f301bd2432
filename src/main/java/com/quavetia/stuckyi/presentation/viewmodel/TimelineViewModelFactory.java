/*
 * Builds a BackgroundViewModel for Dagger. newInstance constructs it from the Application, assigns
 * five fields through TimelineViewModelMembersInjector and then calls finishInjection, which runs
 * loadBackgroundItems before the object is returned. get() repeats this on every call, reading
 * each stored provider once, and create only wraps the constructor. newInstanceWithApplication is
 * a second path that uses the constructor alone.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.BackgroundRepository;
import unnamed.ProjectNoticeManager;

public final class TimelineViewModelFactory implements Factory<BackgroundViewModel> {
    private final Provider<Application> application;
    /**
     * Its VideoThumbnailCache is written to frameThumbnailProvider. The BackgroundRepository from
     * trackStore goes to backgroundRepository, and the ApiPrefs from localPreferences goes to
     * apiPrefs.
     */
    private final Provider<VideoThumbnailCache> codecConfig;
    private final Provider<ProjectNoticeManager> configStore;
    private final Provider<BackgroundRepository> trackStore;
    private final Provider<ApiPrefs> localPreferences;
    private final Provider<AnalyticsDispatcher> messageBus;

    public TimelineViewModelFactory(Provider<Application> application, Provider<VideoThumbnailCache> codecConfig, Provider<ProjectNoticeManager> configStore, Provider<BackgroundRepository> trackStore, Provider<ApiPrefs> localPreferences, Provider<AnalyticsDispatcher> messageBus) {
        this.application = application;
        this.codecConfig = codecConfig;
        this.configStore = configStore;
        this.trackStore = trackStore;
        this.localPreferences = localPreferences;
        this.messageBus = messageBus;
    }

    @Override
    public BackgroundViewModel get() {
        return newInstance(this.application, this.codecConfig, this.configStore, this.trackStore, this.localPreferences, this.messageBus);
    }

    public static TimelineViewModelFactory create(Provider<Application> application, Provider<VideoThumbnailCache> codecConfig, Provider<ProjectNoticeManager> configStore, Provider<BackgroundRepository> trackStore, Provider<ApiPrefs> localPreferences, Provider<AnalyticsDispatcher> messageBus) {
        return new TimelineViewModelFactory(application, codecConfig, configStore, trackStore, localPreferences, messageBus);
    }

    public static BackgroundViewModel newInstance(Provider<Application> application, Provider<VideoThumbnailCache> codecConfig, Provider<ProjectNoticeManager> configStore, Provider<BackgroundRepository> trackStore, Provider<ApiPrefs> localPreferences, Provider<AnalyticsDispatcher> messageBus) {
        // The Application is the only dependency passed to the constructor; if any provider
        // throws, no view model is returned.
        BackgroundViewModel backgroundViewModel = new BackgroundViewModel(application.get());
        TimelineViewModelMembersInjector.setCodecConfig(backgroundViewModel, codecConfig.get());
        TimelineViewModelMembersInjector.setConfigStore(backgroundViewModel, configStore.get());
        TimelineViewModelMembersInjector.setTrackStore(backgroundViewModel, trackStore.get());
        TimelineViewModelMembersInjector.setLocalPreferences(backgroundViewModel, localPreferences.get());
        TimelineViewModelMembersInjector.setMessageBus(backgroundViewModel, messageBus.get());
        // Must follow all five setters, so that loadBackgroundItems runs with every injected field
        // already assigned.
        TimelineViewModelMembersInjector.finishInjection(backgroundViewModel);
        return backgroundViewModel;
    }

    /**
     * Skips both the setters and finishInjection. On this path the five fields are not assigned
     * and loadBackgroundItems is not called.
     */
    public static BackgroundViewModel newInstanceWithApplication(Application application) {
        return new BackgroundViewModel(application);
    }
}
