/*
 * Fills three fields on a ColorPickerFragment after it has been created. injectMembers takes one
 * object from each provider and assigns them in order through the static setters: the tracker to
 * analyticsExecutor, the ColorPickerViewModel to colorPickerViewModel, and the EditorViewModel2 to
 * mediaViewModel. Every injection asks all three providers again. Each setter can be called alone
 * to set just one field.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import javax.inject.Provider;

public final class ColorPickerFragmentMembersInjector implements MembersInjector<ColorPickerFragment> {
    private final Provider<AnalyticsDispatcher> trackerProvider;

    private final Provider<ColorPickerViewModel> colorPickerViewModelProvider;

    private final Provider<EditorViewModel2> editorViewModelProvider;

    public ColorPickerFragmentMembersInjector(Provider<AnalyticsDispatcher> trackerProvider,
                                              Provider<ColorPickerViewModel> colorPickerViewModelProvider,
                                              Provider<EditorViewModel2> editorViewModelProvider) {
        this.trackerProvider = trackerProvider;
        this.colorPickerViewModelProvider = colorPickerViewModelProvider;
        this.editorViewModelProvider = editorViewModelProvider;
    }

    @Override
    public void injectMembers(ColorPickerFragment instance) {
        // The order only matters if a provider's get() has side effects; the setters are
        // independent plain assignments.
        injectTracker(instance, trackerProvider.get());
        injectColorPicker(instance, colorPickerViewModelProvider.get());
        injectViewModel(instance, editorViewModelProvider.get());
    }

    public static void injectTracker(ColorPickerFragment instance,
                                     AnalyticsDispatcher tracker) {
        instance.analyticsExecutor = tracker;
    }



    public static void injectColorPicker(ColorPickerFragment instance,
                                        ColorPickerViewModel colorPickerViewModel) {
        instance.colorPickerViewModel = colorPickerViewModel;
    }

    public static void injectViewModel(ColorPickerFragment instance,
                                       EditorViewModel2 editorViewModel) {
        // mediaViewModel is the field that holds the EditorViewModel2, and the value is stored as
        // given with no null check.
        instance.mediaViewModel = editorViewModel;
    }
}
