/*
 * Supplies a TemplateLoader built from a LifecycleOwner. get() reads the lifecycle provider on
 * each call and returns a newly constructed loader, with no field injection afterwards.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.lifecycle.LifecycleOwner;

import dagger.internal.Factory;

public final class TemplateLoaderFactory implements Factory<TemplateLoader> {
  private final Provider<LifecycleOwner> lifecycleProvider;

  public TemplateLoaderFactory(Provider<LifecycleOwner> lifecycleProvider) {
    this.lifecycleProvider = lifecycleProvider;
  }

  @Override
  public TemplateLoader get() {
    // Nothing is cached, so two get() calls give two loaders even when the provider returns the
    // same owner.
    return newInstance(lifecycleProvider.get());
  }

  public static TemplateLoaderFactory create(Provider<LifecycleOwner> lifecycleProvider) {
    return new TemplateLoaderFactory(lifecycleProvider);
  }

  /**
   * This takes the LifecycleOwner argument directly and uses no providers. Each call builds a new
   * TemplateLoader.
   */
  public static TemplateLoader newInstance(LifecycleOwner lifecycle) {
    return new TemplateLoader(lifecycle);
  }
}
