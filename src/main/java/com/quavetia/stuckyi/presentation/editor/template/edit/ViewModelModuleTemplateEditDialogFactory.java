/*
 * Supplies the LazyFragmentProvider of TemplateEditDialogFragment from
 * ViewModelModule.provideVideoLoaderSubject. With no providers and no fields, each get() simply
 * calls the module method again.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.TemplateEditDialogFragment;

public final class ViewModelModuleTemplateEditDialogFactory implements Factory<LazyFragmentProvider<TemplateEditDialogFragment>> {
  public ViewModelModuleTemplateEditDialogFactory() {
  }

  @Override
  public LazyFragmentProvider<TemplateEditDialogFragment> get() {
    return provideVideoLoaderSubject();
  }

  public static ViewModelModuleTemplateEditDialogFactory create() {
    return new ViewModelModuleTemplateEditDialogFactory();
  }

  public static LazyFragmentProvider<TemplateEditDialogFragment> provideVideoLoaderSubject() {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(ViewModelModule.provideVideoLoaderSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
