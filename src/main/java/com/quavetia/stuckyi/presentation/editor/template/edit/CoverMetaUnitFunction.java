/*
 * RxJava mapper bound to one CoverMeta. For each Unit it receives it calls
 * TemplateLoader.passCoverMetaUnit and then emits the bound meta. It differs from
 * CoverMetaUnitConsumer only in the helper it calls.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta;

import kotlin.Unit;


public final class CoverMetaUnitFunction implements Function {
  public final CoverMeta target;

  public CoverMetaUnitFunction(CoverMeta target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    CoverMeta target = this.target;
    // Runs the step and passes the captured meta on.
    TemplateLoader.passCoverMetaUnit(target, (Unit) p1);
    return target;
  }
}
