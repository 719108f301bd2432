/*
 * RxJava mapper bound to a TemplateLoader, the reverse of the CoverMeta-bound mappers. Each
 * incoming CoverMeta goes with the loader to TemplateLoader.passCoverMetaWithLoader, and the input
 * meta is emitted instead of the loader.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta;


public final class TemplateCoverMetaFunction implements Function {
  public final TemplateLoader target;

  public TemplateCoverMetaFunction(TemplateLoader target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    TemplateLoader target = this.target;
    CoverMeta meta = (CoverMeta) p1;
    // Hands the meta to the loader and passes it on unchanged.
    TemplateLoader.passCoverMetaWithLoader(target, meta);
    return meta;
  }
}
