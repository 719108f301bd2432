package com.quavetia.stuckyi.presentation.editor.template.edit;

import androidx.lifecycle.LifecycleOwner;

import dagger.internal.Factory;

public final class TemplateLoaderFactory implements Factory<TemplateLoader> {
  /**
   * This takes the p argument directly and uses no providers. Each call builds a new
   * TemplateLoader.
   */
  public static TemplateLoader newInstance(p lifecycle) {
    return new TemplateLoader(lifecycle);
  }
}
