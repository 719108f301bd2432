/*
 * RxJava mapper that, for each Unit it receives, calls TemplateViewHolder.handleClick with the
 * captured holder and then emits that same holder, so every emission maps to one fixed object.
 */
package com.quavetia.stuckyi.presentation.editor.template;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class TemplateUnitFunction implements Function {
  public final TemplateViewHolder target;

  public TemplateUnitFunction(TemplateViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    TemplateViewHolder target = this.target;
    // Runs the handler and passes the captured holder on.
    TemplateViewHolder.handleClick(target, (Unit) p1);
    return target;
  }
}
