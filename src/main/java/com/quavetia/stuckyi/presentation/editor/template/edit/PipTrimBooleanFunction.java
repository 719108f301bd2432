/*
 * RxJava mapper bound to one PipTrim. It passes that PipTrim and each incoming Boolean to
 * TemplateLoader.passPipTrimToggle, then emits the PipTrim whatever the flag's value.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.media.model.PipTrim;


public final class PipTrimBooleanFunction implements Function {
  public final PipTrim target;

  public PipTrimBooleanFunction(PipTrim target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    PipTrim target = this.target;
    // Checks the flag and passes the captured trim on.
    TemplateLoader.passPipTrimToggle(target, (Boolean) p1);
    return target;
  }
}
