/*
 * RxJava mapper bound to one TemplateMeta. Each Boolean it receives goes with that meta to
 * TemplateMainFragment.passMetaWhen, and the meta is emitted whatever the flag, so the flag itself
 * does not travel downstream.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;


public final class TemplateMetaBooleanFunction implements Function {
  public final TemplateMeta target;

  public TemplateMetaBooleanFunction(TemplateMeta target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    TemplateMeta target = this.target;
    // Checks the flag and passes the captured meta on.
    TemplateMainFragment.passMetaWhen(target, (Boolean) p1);
    return target;
  }
}
