/*
 * Ties one fixed CoverMeta to an RxJava Function. Each Unit input goes with it to
 * TemplateLoader.passCoverMetaUnitVia, and the CoverMeta is returned in place of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta;

import kotlin.Unit;


public final class CoverMetaUnitApplier implements Function {
    public final CoverMeta coverMeta;

    public CoverMetaUnitApplier(CoverMeta coverMeta) {
        this.coverMeta = coverMeta;
    }

    @Override
    public final Object apply(Object obj) {
        CoverMeta coverMeta = this.coverMeta;
        // Any input other than a Unit or null fails this cast with ClassCastException.
        TemplateLoader.passCoverMetaUnitVia(coverMeta, (Unit) obj);
        return coverMeta;
    }
}
