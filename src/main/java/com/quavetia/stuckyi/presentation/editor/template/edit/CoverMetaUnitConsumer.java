/*
 * RxJava mapper that holds one CoverMeta. Each incoming Unit makes it call
 * TemplateLoader.passCoverMetaOnUnit with that meta, and then it emits the captured meta
 * downstream instead of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta;

import kotlin.Unit;


public final class CoverMetaUnitConsumer implements Function {
  public final CoverMeta target;

  public CoverMetaUnitConsumer(CoverMeta target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    CoverMeta target = this.target;
    // Runs the step and passes the captured meta on.
    TemplateLoader.passCoverMetaOnUnit(target, (Unit) p1);
    return target;
  }
}
