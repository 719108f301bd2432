package com.quavetia.stuckyi.common.view.colorpicker;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * This provides EditorViewModel2 through ColorPickerModule.provideMediaViewModel, not
 * ColorPickerViewModel. A null result throws instead of being returned.
 */
public final class ColorPickerViewModelProvider implements Factory<EditorViewModel2> {
    public static EditorViewModel2 provideColorPickerViewModel(Fragment fragment,
                                                               ViewModelFactory vmFactory) {
        return Preconditions.checkNotNull(ColorPickerModule.provideMediaViewModel(fragment, vmFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
