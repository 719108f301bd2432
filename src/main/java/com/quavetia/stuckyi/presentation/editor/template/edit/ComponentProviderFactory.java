/*
 * Dagger factory with no inputs that supplies a LazyFragmentProvider of VideoLoaderDialogFragment
 * by calling TemplateEditModule.provideVideoChangeEvent on every get().
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.VideoLoaderDialogFragment;

public final class ComponentProviderFactory implements Factory<LazyFragmentProvider<VideoLoaderDialogFragment>> {
  public ComponentProviderFactory() {
  }

  @Override
  public LazyFragmentProvider<VideoLoaderDialogFragment> get() {
    return provideComponent();
  }

  public static ComponentProviderFactory create() {
    return new ComponentProviderFactory();
  }

  public static LazyFragmentProvider<VideoLoaderDialogFragment> provideComponent() {
    // If the module returns null, checkNotNull throws a NullPointerException with this message.
    return Preconditions.checkNotNull(TemplateEditModule.provideVideoChangeEvent(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
