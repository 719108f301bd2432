/*
 * RxJava function that turns each Unit event into a call to PipArrangeViewHolder.handleClick for
 * the held holder, then emits that holder in place of the Unit, so downstream receives the view
 * holder.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import kotlin.Unit;

import io.reactivex.functions.Function;

public final class PipArrangeUnitCallback implements Function {
  public final PipArrangeListAdapter.PipArrangeViewHolder target;

  public PipArrangeUnitCallback(PipArrangeListAdapter.PipArrangeViewHolder supportHolder) {
    this.target = supportHolder;
  }

  @Override
  public final Object apply(Object obj) {
    PipArrangeListAdapter.PipArrangeViewHolder handleClick = target;
    PipArrangeListAdapter.PipArrangeViewHolder.handleClick(handleClick, (Unit) obj);
    return handleClick;
  }
}
