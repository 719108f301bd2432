/*
 * Supplies a TemplateEditViewModel for a Fragment only through provideTemplateEditViewModel. That
 * method delegates to ShareModule2 and throws NullPointerException carrying the given message if
 * the result is null. The instance get method always throws UnsupportedOperationException.
 */
package com.quavetia.stuckyi.presentation.share;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ShareEditorProvider implements Factory<TemplateEditViewModel> {
  // Used only through the static provide method.
  @Override
  public TemplateEditViewModel get() {
    throw new UnsupportedOperationException();
  }

  public static TemplateEditViewModel provideTemplateEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(ShareModule2.provideTemplateEditViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
