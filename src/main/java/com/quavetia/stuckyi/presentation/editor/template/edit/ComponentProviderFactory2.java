/*
 * Factory with no inputs for a LazyFragmentProvider of TemplateEditDialogFragment. Each get()
 * calls EditorViewModelModule.provideVideoLoader again, so whether one provider object is reused
 * depends on that method.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.TemplateEditDialogFragment;

public final class ComponentProviderFactory2 implements Factory<LazyFragmentProvider<TemplateEditDialogFragment>> {
  public ComponentProviderFactory2() {
  }

  @Override
  public LazyFragmentProvider<TemplateEditDialogFragment> get() {
    return provideComponent();
  }

  public static ComponentProviderFactory2 create() {
    return new ComponentProviderFactory2();
  }

  public static LazyFragmentProvider<TemplateEditDialogFragment> provideComponent() {
    // A null module result becomes a NullPointerException with this message instead of a null
    // injection.
    return Preconditions.checkNotNull(EditorViewModelModule.provideVideoLoader(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
