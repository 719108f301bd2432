package unnamed;

import dagger.MembersInjector;

/**
 * Static setters that write straight into MediaSpeedFragment fields; these fields stay unset until
 * the setters run.
 */
public final class MediaSpeedFragmentMembersInjector implements MembersInjector<MediaSpeedFragment> {
    public static void injectAnalyticsExecutor(MediaSpeedFragment instance, AnalyticsDispatcher analyticsExecutor) {
        instance.analyticsExecutor = analyticsExecutor;
    }

    public static void injectDisplayHelper(MediaSpeedFragment instance, DimensionConverter displayHelper) {
        instance.displayHelper = displayHelper;
    }

    /**
     * phaseViewModel takes EditorViewModel3 and mediaViewModel takes EditorViewModel2; keep the
     * two apart.
     */
    public static void injectPhaseViewModel(MediaSpeedFragment instance, com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3 phaseViewModel) {
        instance.phaseViewModel = phaseViewModel;
    }

    public static void injectMediaViewModel(MediaSpeedFragment instance, com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2 mediaViewModel) {
        instance.mediaViewModel = mediaViewModel;
    }
}
