/*
 * Supplies a TemplateEditViewModel by passing a Fragment and a ViewModelFactory to
 * SegmentationViewModelModule.provideTemplateEditViewModel. get() takes both from the providers on
 * each call and forwards them to provideTemplateEdit. That method is static and can also be called
 * with objects already resolved.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public TemplateEditProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    return provideTemplateEdit(fragmentProvider.get(), factoryProvider.get());
  }

  public static TemplateEditProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new TemplateEditProviderFactory(fragmentProvider, factoryProvider);
  }

  public static TemplateEditViewModel provideTemplateEdit(Fragment fragment, ViewModelFactory factory) {
    // A null from the module method is rejected here with a NullPointerException that carries this
    // message.
    return Preconditions.checkNotNull(SegmentationViewModelModule.provideTemplateEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
