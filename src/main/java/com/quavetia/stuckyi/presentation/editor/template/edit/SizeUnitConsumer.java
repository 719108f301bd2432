/*
 * Ties one fixed android.util.Size to an RxJava Function. Each Unit input goes with it to
 * TemplateMainFragment.passSizeThrough, and the Size is returned.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import android.util.Size;

import kotlin.Unit;


public final class SizeUnitConsumer implements Function {
    public final Size size;

    public SizeUnitConsumer(Size size) {
        this.size = size;
    }

    @Override
    public final Object apply(Object obj) {
        Size size = this.size;
        // Any input other than a Unit or null fails the cast with ClassCastException.
        TemplateMainFragment.passSizeThrough(size, (Unit) obj);
        return size;
    }
}
