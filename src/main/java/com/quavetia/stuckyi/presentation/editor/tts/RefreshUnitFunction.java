/*
 * Adapts a Unit emission in an RxJava chain to the VoiceItemViewHolder it was built with. apply
 * passes the Unit to the holder's static mapUnit and returns that same holder.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class RefreshUnitFunction implements Function {
  public final VoiceItemViewHolder viewModel;

  public RefreshUnitFunction(VoiceItemViewHolder viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public final Object apply(Object p0) {
    VoiceItemViewHolder viewModel = this.viewModel;
    VoiceItemViewHolder.mapUnit(viewModel, (Unit) p0);
    return viewModel;
  }
}
