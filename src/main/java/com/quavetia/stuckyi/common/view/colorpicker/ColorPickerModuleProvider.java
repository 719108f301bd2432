/*
 * A Dagger factory that obtains a ColorPickerViewModel from
 * ColorPickerModule.provideColorPickerViewModel instead of constructing one. get() fetches a
 * Fragment and a ViewModelFactory from its providers on every call and delegates to
 * provideColorPicker, which rejects a null result. Whether repeated calls return the same object
 * is decided by ColorPickerModule.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ColorPickerModuleProvider implements Factory<ColorPickerViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> vmFactoryProvider;

    public ColorPickerModuleProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> vmFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.vmFactoryProvider = vmFactoryProvider;
    }

    @Override
    public ColorPickerViewModel get() {
        return provideColorPicker(fragmentProvider.get(), vmFactoryProvider.get());
    }

    public static ColorPickerModuleProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> vmFactoryProvider) {
        return new ColorPickerModuleProvider(fragmentProvider, vmFactoryProvider);
    }

    public static ColorPickerViewModel provideColorPicker(Fragment fragment,
                                                          ViewModelFactory vmFactory) {
        // checkNotNull throws a NullPointerException with this message when the module returns
        // null, so callers never receive null.
        return Preconditions.checkNotNull(
                ColorPickerModule.provideColorPickerViewModel(fragment, vmFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
