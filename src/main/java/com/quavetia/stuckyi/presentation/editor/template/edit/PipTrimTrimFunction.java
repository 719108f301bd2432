/*
 * RxJava mapper bound to one PipTrim whose input is a Trim rather than a flag. It calls
 * TemplateLoader.passPipTrimOnTrim with both and emits the bound PipTrim, so the incoming Trim is
 * not passed further down the stream.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.component.Trim;
import com.quavetia.stuckyi.media.model.PipTrim;


public final class PipTrimTrimFunction implements Function {
  public final PipTrim target;

  public PipTrimTrimFunction(PipTrim target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    PipTrim target = this.target;
    // Applies the trim and passes the captured pip trim on.
    TemplateLoader.passPipTrimOnTrim(target, (Trim) p1);
    return target;
  }
}
