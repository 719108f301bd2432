/*
 * RxJava mapper bound to a TemplateLoader. Each TemplateMeta it receives is passed with the loader
 * to TemplateLoader.passTemplateMetaWithLoader, and the incoming meta is emitted, unlike the
 * mappers here that emit their bound object.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;


public final class TemplateMetaLoadFunction implements Function {
  public final TemplateLoader target;

  public TemplateMetaLoadFunction(TemplateLoader target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    TemplateLoader target = this.target;
    TemplateMeta meta = (TemplateMeta) p1;
    // Hands the meta to the loader and passes it on unchanged.
    TemplateLoader.passTemplateMetaWithLoader(target, meta);
    return meta;
  }
}
