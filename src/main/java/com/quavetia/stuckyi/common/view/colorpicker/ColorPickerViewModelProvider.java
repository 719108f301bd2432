/*
 * Supplies an EditorViewModel2 obtained from ColorPickerModule.provideMediaViewModel rather than
 * building one. get() takes a Fragment and a ViewModelFactory from its providers on each call and
 * routes them through provideColorPickerViewModel. Which instance comes back is decided by the
 * module. The static method can also be called directly with ready objects.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ColorPickerViewModelProvider implements Factory<EditorViewModel2> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> vmFactoryProvider;

    public ColorPickerViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> vmFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.vmFactoryProvider = vmFactoryProvider;
    }

    @Override
    public EditorViewModel2 get() {
        return provideColorPickerViewModel(fragmentProvider.get(), vmFactoryProvider.get());
    }

    public static ColorPickerViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> vmFactoryProvider) {
        return new ColorPickerViewModelProvider(fragmentProvider, vmFactoryProvider);
    }

    public static EditorViewModel2 provideColorPickerViewModel(Fragment fragment,
                                                               ViewModelFactory vmFactory) {
        // A null from the module becomes a NullPointerException carrying this message, so get()
        // never returns null.
        return Preconditions.checkNotNull(ColorPickerModule.provideMediaViewModel(fragment, vmFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
