package com.quavetia.stuckyi.presentation.editor.template.profile;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ProfileFragmentViewModelProvider implements Factory<TemplateProfileViewModel> {
  /**
   * Returns the profile view model from the fragment module. A null result throws
   * NullPointerException rather than being injected.
   */
  public static TemplateProfileViewModel provideProfileViewModel(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorTemplateProfileFragmentModule.provideEditorProfileViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
