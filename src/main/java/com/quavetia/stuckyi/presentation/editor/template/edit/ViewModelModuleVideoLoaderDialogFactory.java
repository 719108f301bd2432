/*
 * Supplies the LazyFragmentProvider of VideoLoaderDialogFragment from
 * ViewModelModule.provideVideoChangeSubject. It holds no state, so every get() calls the module
 * method again. VideoLoaderDialogProviderFactory produces the same type from EditViewModelModule.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.VideoLoaderDialogFragment;

public final class ViewModelModuleVideoLoaderDialogFactory implements Factory<LazyFragmentProvider<VideoLoaderDialogFragment>> {
  public ViewModelModuleVideoLoaderDialogFactory() {
  }

  @Override
  public LazyFragmentProvider<VideoLoaderDialogFragment> get() {
    return provideVideoChangeSubject();
  }

  public static ViewModelModuleVideoLoaderDialogFactory create() {
    return new ViewModelModuleVideoLoaderDialogFactory();
  }

  public static LazyFragmentProvider<VideoLoaderDialogFragment> provideVideoChangeSubject() {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(ViewModelModule.provideVideoChangeSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
