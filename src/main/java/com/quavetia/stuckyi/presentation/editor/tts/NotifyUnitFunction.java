/*
 * Adapts a Unit emission in an RxJava chain to the VoiceCategoryViewHolder it was built with.
 * apply passes the Unit to the holder's static mapUnit and then returns the holder itself.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class NotifyUnitFunction implements Function {
  public final VoiceCategoryViewHolder viewModel;

  public NotifyUnitFunction(VoiceCategoryViewHolder viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public final Object apply(Object p0) {
    VoiceCategoryViewHolder viewModel = this.viewModel;
    VoiceCategoryViewHolder.mapUnit(viewModel, (Unit) p0);
    return viewModel;
  }
}
