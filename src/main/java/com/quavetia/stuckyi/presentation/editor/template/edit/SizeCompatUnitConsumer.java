/*
 * Ties one fixed SizeCompat to an RxJava Function. Each Unit input goes with it to
 * TemplateCutOffMediator.toSize, and the SizeCompat is returned in place of the Unit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.compat.SizeCompat;

import kotlin.Unit;


public final class SizeCompatUnitConsumer implements Function {
    public final SizeCompat sizeCompat;

    public SizeCompatUnitConsumer(SizeCompat sizeCompat) {
        this.sizeCompat = sizeCompat;
    }

    @Override
    public final Object apply(Object obj) {
        SizeCompat sizeCompat = this.sizeCompat;
        // Any input other than a Unit or null fails this cast with ClassCastException.
        TemplateCutOffMediator.toSize(sizeCompat, (Unit) obj);
        return sizeCompat;
    }
}
