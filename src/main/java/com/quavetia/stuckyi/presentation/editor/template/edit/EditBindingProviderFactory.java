/*
 * Supplies a TextEditorViewModel by passing a Fragment and a ViewModelFactory to
 * TemplateEditModule.provideEditorViewModel. get() resolves both providers on every call and
 * delegates to the static provideBinding, which can also be called with objects already resolved.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditBindingProviderFactory implements Factory<TextEditorViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditBindingProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TextEditorViewModel get() {
    // Neither value is cached, so each get() asks both providers again.
    return provideBinding(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditBindingProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditBindingProviderFactory(fragmentProvider, factoryProvider);
  }

  public static TextEditorViewModel provideBinding(Fragment fragment, ViewModelFactory factory) {
    // A null from the module stops injection with a NullPointerException that carries this
    // message.
    return Preconditions.checkNotNull(TemplateEditModule.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
