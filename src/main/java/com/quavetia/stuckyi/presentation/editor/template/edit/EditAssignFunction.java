/*
 * RxJava mapper tied to one DecorationTrimViewHolder. Each Unit it receives runs the companion's
 * bindClick with that holder, and the holder itself is emitted, so a stream of Units becomes a
 * stream of the same holder.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class EditAssignFunction implements Function {
  public final DecorationTrimAdapter.DecorationTrimViewHolder target;

  public EditAssignFunction(DecorationTrimAdapter.DecorationTrimViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    DecorationTrimAdapter.DecorationTrimViewHolder target = this.target;
    // Binds the click and passes the captured holder on.
    DecorationTrimAdapter.DecorationTrimViewHolder.Companion.bindClick(target, (Unit) p1);
    return target;
  }
}
