/*
 * Supplies a TemplateEditViewModel by reading a Fragment and a ViewModelFactory from providers on
 * each get and passing both to OutLinkModule.provideViewModel. The static
 * provideTemplateEditViewModel carries the work, so generated code can call it directly with
 * values it already has.
 */
package com.quavetia.stuckyi.presentation.outlink;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class OutlinkEditorFactory implements Factory<TemplateEditViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public OutlinkEditorFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public TemplateEditViewModel get() {
        // Providers are read here on every call rather than in the constructor, so the fragment
        // used is the one the provider yields at that moment.
        return provideTemplateEditViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static OutlinkEditorFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new OutlinkEditorFactory(fragmentProvider, viewModelFactoryProvider);
    }

    
    public static TemplateEditViewModel provideTemplateEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        // Whether repeated calls share one view model depends on OutLinkModule; nothing is cached
        // in this class.
        TemplateEditViewModel provideViewModel = OutLinkModule.provideViewModel(fragment, viewModelFactory);
        // Throws NullPointerException with this message when the module returns null.
        Preconditions.checkNotNull(provideViewModel, "Cannot return null from a non-@Nullable @Provides method");
        return provideViewModel;
    }
}
