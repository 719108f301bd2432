package com.quavetia.stuckyi.common.view.colorpicker;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ColorPickerModuleProvider implements Factory<ColorPickerViewModel> {

    /**
     * A null from ColorPickerModule throws here with the given message, so callers never receive a
     * null view model.
     */
    public static ColorPickerViewModel provideColorPicker(Fragment fragment,
                                                          ViewModelFactory vmFactory) {
        return Preconditions.checkNotNull(
                ColorPickerModule.provideColorPickerViewModel(fragment, vmFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
