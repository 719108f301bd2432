/*
 * RxJava mapper bound to one TemplateMediaViewHolder. Each Unit it receives runs the companion's
 * mapToHolder with that holder, and the holder is emitted in place of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class EditUnitFunction implements Function {
  public final TemplateMediaViewHolder target;

  public EditUnitFunction(TemplateMediaViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    TemplateMediaViewHolder target = this.target;
    // Runs the mapping and passes the captured holder on.
    TemplateMediaViewHolder.Companion.mapToHolder(target, (Unit) p1);
    return target;
  }
}
