/*
 * RxJava function that passes each Unit event to PipViewHolder.selfMapper for the held holder and
 * emits the holder instead of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import kotlin.Unit;

import io.reactivex.functions.Function;

public final class PipEditorUnitCallback implements Function {
  public final PipViewHolder target;

  public PipEditorUnitCallback(PipViewHolder supportHolder) {
    this.target = supportHolder;
  }

  @Override
  public final Object apply(Object obj) {
    PipViewHolder selfMapper = target;
    PipViewHolder.selfMapper(selfMapper, (Unit) obj);
    return selfMapper;
  }
}
