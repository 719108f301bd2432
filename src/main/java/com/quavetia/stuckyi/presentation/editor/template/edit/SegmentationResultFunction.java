package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.engine.SegmentationResultInfo;

import unnamed.bj5;

public final class SegmentationResultFunction implements bj5 {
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
