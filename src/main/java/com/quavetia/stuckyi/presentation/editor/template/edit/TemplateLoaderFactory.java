package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.lifecycle.LifecycleOwner;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class TemplateLoaderFactory implements Factory<TemplateLoader> {
  private final Provider<LifecycleOwner> lifecycleProvider;

  public TemplateLoaderFactory(Provider<LifecycleOwner> lifecycleProvider) {
    this.lifecycleProvider = lifecycleProvider;
  }

  @Override
  public TemplateLoader get() {
    return newInstance(lifecycleProvider.get());
  }

  /**
   * This takes the lifecycle owner directly and uses no providers. Each call builds a new
   * TemplateLoader.
   */
  public static TemplateLoader newInstance(LifecycleOwner lifecycle) {
    return new TemplateLoader(lifecycle);
  }
}
