/*
 * Supplies SegmentationViewModel instances from EditViewModelModule.provideSegmentationViewModel.
 * It uses the Fragment and ViewModelFactory returned by its two providers on each get(). The class
 * holds no view model between calls.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SegmentationProviderFactory implements Factory<SegmentationViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public SegmentationProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public SegmentationViewModel get() {
        // Both providers are queried on every get(), fragment first. An exception from either
        // stops the call before the module method runs.
        return provideSegmentation(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static SegmentationProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new SegmentationProviderFactory(fragmentProvider, viewModelFactoryProvider);
    }

    public static SegmentationViewModel provideSegmentation(Fragment fragment, ViewModelFactory viewModelFactory) {
        // If the module method returns null, checkNotNull throws NullPointerException with this
        // message, so get() never returns null.
        return Preconditions.checkNotNull(EditViewModelModule.provideSegmentationViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
