/*
 * Dagger members injector for MediaSpeedFragment. It holds four providers, and injectMembers takes
 * one value from each and writes it into the matching fragment field. Each static inject method
 * performs a single field write and can be called on its own, while create is a static shortcut
 * for the constructor.
 */
package unnamed;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class MediaSpeedFragmentMembersInjector implements MembersInjector<MediaSpeedFragment> {
    /**
     * Providers are read when injectMembers runs, not at construction, so each injection gets
     * whatever the providers yield at that moment.
     */
    private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
    private final Provider<DimensionConverter> displayHelperProvider;
    private final Provider<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3> phaseViewModelProvider;
    private final Provider<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2> mediaViewModelProvider;

    public MediaSpeedFragmentMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3> phaseViewModelProvider, Provider<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2> mediaViewModelProvider) {
        this.analyticsExecutorProvider = analyticsExecutorProvider;
        this.displayHelperProvider = displayHelperProvider;
        this.phaseViewModelProvider = phaseViewModelProvider;
        this.mediaViewModelProvider = mediaViewModelProvider;
    }

    @Override
    public void injectMembers(MediaSpeedFragment instance) {
        // Fields are written in this fixed order, with each get made just before its write; a
        // provider that throws leaves the earlier fields set and the later ones untouched.
        injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
        injectDisplayHelper(instance, displayHelperProvider.get());
        injectPhaseViewModel(instance, phaseViewModelProvider.get());
        injectMediaViewModel(instance, mediaViewModelProvider.get());
    }

    public static MediaSpeedFragmentMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3> phaseViewModelProvider, Provider<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2> mediaViewModelProvider) {
        return new MediaSpeedFragmentMembersInjector(analyticsExecutorProvider, displayHelperProvider, phaseViewModelProvider, mediaViewModelProvider);
    }

    public static void injectAnalyticsExecutor(MediaSpeedFragment instance, AnalyticsDispatcher analyticsExecutor) {
        // The field is assigned directly, so it must stay non-private and visible from this
        // package for the injector to compile.
        instance.analyticsExecutor = analyticsExecutor;
    }

    public static void injectDisplayHelper(MediaSpeedFragment instance, DimensionConverter displayHelper) {
        instance.displayHelper = displayHelper;
    }

    public static void injectPhaseViewModel(MediaSpeedFragment instance, com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3 phaseViewModel) {
        instance.phaseViewModel = phaseViewModel;
    }

    public static void injectMediaViewModel(MediaSpeedFragment instance, com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2 mediaViewModel) {
        instance.mediaViewModel = mediaViewModel;
    }
}
