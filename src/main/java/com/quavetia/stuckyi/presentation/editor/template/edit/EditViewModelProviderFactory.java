/*
 * Supplies MediaPickerViewModel from a Fragment and a ViewModelFactory through
 * ViewModelModule.provideEditViewModel. ActivityEditViewModelProviderFactory obtains the same type
 * from a FragmentActivity through EditorViewModelModule instead. get() reads both providers on
 * each call and forwards them to the static provideViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditViewModelProviderFactory implements Factory<MediaPickerViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditViewModelProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public MediaPickerViewModel get() {
    // No value is kept between calls, so each get() reads both providers again.
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditViewModelProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditViewModelProviderFactory(fragmentProvider, factoryProvider);
  }

  public static MediaPickerViewModel provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // A null result is not passed on, because checkNotNull throws a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(ViewModelModule.provideEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
