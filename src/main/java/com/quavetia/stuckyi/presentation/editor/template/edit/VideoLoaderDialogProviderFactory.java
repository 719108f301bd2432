/*
 * Supplies the LazyFragmentProvider of VideoLoaderDialogFragment from
 * EditViewModelModule.provideVideoChangeEvent. The factory has no inputs or state, so every get()
 * just calls the module method again.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.VideoLoaderDialogFragment;

public final class VideoLoaderDialogProviderFactory implements Factory<LazyFragmentProvider<VideoLoaderDialogFragment>> {
  public VideoLoaderDialogProviderFactory() {
  }

  @Override
  public LazyFragmentProvider<VideoLoaderDialogFragment> get() {
    return provideVideoChangeEvent();
  }

  public static VideoLoaderDialogProviderFactory create() {
    return new VideoLoaderDialogProviderFactory();
  }

  public static LazyFragmentProvider<VideoLoaderDialogFragment> provideVideoChangeEvent() {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(EditViewModelModule.provideVideoChangeEvent(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
