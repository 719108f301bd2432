/*
 * Supplies MediaPickerViewModel from a FragmentActivity, not a Fragment, by calling
 * EditorViewModelModule.provideVideoLoaderViewModel with the activity and a ViewModelFactory.
 * get() reads both providers on every call and forwards them to the static provideViewModel. The
 * constructor and create only store the providers and resolve nothing.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityEditViewModelProviderFactory implements Factory<MediaPickerViewModel> {
  private final Provider<FragmentActivity> appCompatActivityProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public ActivityEditViewModelProviderFactory(Provider<FragmentActivity> appCompatActivityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.appCompatActivityProvider = appCompatActivityProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public MediaPickerViewModel get() {
    // The activity is fetched before the factory, in the same order as the parameters of
    // provideViewModel.
    return provideViewModel(appCompatActivityProvider.get(), factoryProvider.get());
  }

  public static ActivityEditViewModelProviderFactory create(Provider<FragmentActivity> appCompatActivityProvider, Provider<ViewModelFactory> factoryProvider) {
    return new ActivityEditViewModelProviderFactory(appCompatActivityProvider, factoryProvider);
  }

  /**
   * Can be called without an instance, because it needs only the two resolved arguments and not
   * the providers.
   */
  public static MediaPickerViewModel provideViewModel(FragmentActivity appCompatActivity,
      ViewModelFactory factory) {
    // Resolves MediaPickerViewModel from the FragmentActivity parameter through EditorViewModelModule. A null
    // result throws a NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(EditorViewModelModule.provideVideoLoaderViewModel(appCompatActivity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
