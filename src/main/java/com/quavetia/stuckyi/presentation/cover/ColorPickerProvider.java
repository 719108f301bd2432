/*
 * Supplies a ColorPickerViewModel by calling CoverViewModelModule3.provideColorPickerViewModel
 * with the Fragment and ViewModelFactory from its Providers. A null result throws
 * NullPointerException carrying the given message.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ColorPickerProvider implements Factory<ColorPickerViewModel> {
    public ColorPickerProvider(Provider<Fragment> fragment, Provider<ViewModelFactory> factory) {
        this.fragment = fragment;
        this.factory = factory;
    }

    @Override
    public ColorPickerViewModel get() {
        return provideColorPicker(fragment.get(), factory.get());
    }

    /**
     * Static form of get(). It applies the same null check, so callers that already hold both
     * arguments get the same guarantee.
     */
    public static ColorPickerViewModel provideColorPicker(Fragment fragment,
            ViewModelFactory factory) {
        return Preconditions.checkNotNull(CoverViewModelModule3.provideColorPickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    private final Provider<Fragment> fragment;

    private final Provider<ViewModelFactory> factory;
}
