/*
 * Provides the TemplateProfileViewModel for the activity by resolving the FragmentActivity and a
 * ViewModelFactory and passing them to EditorProfileActivityModule.provideEditorProfileViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProfileActivityViewModelProvider implements Factory<TemplateProfileViewModel> {
  private final Provider<FragmentActivity> activityProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProfileActivityViewModelProvider(Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.activityProvider = activityProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public TemplateProfileViewModel get() {
    // Both providers are queried on each get(). This class adds no caching, so whether the view
    // model is shared depends on the module method.
    return provideProfileViewModel(activityProvider.get(), viewModelFactoryProvider.get());
  }

  public static ProfileActivityViewModelProvider create(Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ProfileActivityViewModelProvider(activityProvider, viewModelFactoryProvider);
  }

  public static TemplateProfileViewModel provideProfileViewModel(FragmentActivity activity,
      ViewModelFactory viewModelFactory) {
    // A null from the module method is reported as a NullPointerException with this message rather
    // than being passed on.
    return Preconditions.checkNotNull(EditorProfileActivityModule.provideEditorProfileViewModel(activity, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
