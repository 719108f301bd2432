/*
 * RxJava mapper bound to one TemplateMeta. It casts each raw input to a List, passes that list
 * with the meta to TemplateEditViewModel.identityMeta, and then emits the bound meta, so the list
 * does not travel further down the stream.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import java.util.List;


public final class TemplateMetaListFunction implements Function {
  public final TemplateMeta target;

  public TemplateMetaListFunction(TemplateMeta target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    TemplateMeta target = this.target;
    // Takes the list and passes the captured meta on.
    TemplateEditViewModel.identityMeta(target, (List) p1);
    return target;
  }
}
