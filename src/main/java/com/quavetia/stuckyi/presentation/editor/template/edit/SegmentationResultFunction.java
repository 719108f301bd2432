/*
 * RxJava mapper bound to one SegmentationResultInfo. Each Boolean it receives is handed with that
 * result to TemplateLoader.passSegmentationResult, and the same result object is emitted each
 * time, whatever the flag.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.engine.SegmentationResultInfo;


public final class SegmentationResultFunction implements Function {
  public final SegmentationResultInfo target;

  public SegmentationResultFunction(SegmentationResultInfo target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    SegmentationResultInfo target = this.target;
    // Checks the flag and passes the captured result on.
    TemplateLoader.passSegmentationResult(target, (Boolean) p1);
    return target;
  }
}
