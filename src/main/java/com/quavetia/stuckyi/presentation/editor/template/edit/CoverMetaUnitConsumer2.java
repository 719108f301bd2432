/*
 * Ties one fixed CoverMeta to an RxJava Function like CoverMetaUnitApplier, but it calls
 * TemplateAssetDownloader.passCoverMeta instead. The captured CoverMeta is returned in place of
 * the Unit input.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta;

import kotlin.Unit;


public final class CoverMetaUnitConsumer2 implements Function {
    public final CoverMeta coverMeta;

    public CoverMetaUnitConsumer2(CoverMeta coverMeta) {
        this.coverMeta = coverMeta;
    }

    @Override
    public final Object apply(Object obj) {
        CoverMeta coverMeta = this.coverMeta;
        // Any input other than a Unit or null fails the cast with ClassCastException.
        TemplateAssetDownloader.passCoverMeta(coverMeta, (Unit) obj);
        return coverMeta;
    }
}
