/*
 * Ties one fixed PipTrim to an RxJava Function. Each Unit input goes with it to
 * TemplateLoader.passPipTrimUnit, and the PipTrim is returned instead.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.media.model.PipTrim;

import kotlin.Unit;


public final class PipTrimUnitConsumer implements Function {
    public final PipTrim pipTrim;

    public PipTrimUnitConsumer(PipTrim pipTrim) {
        this.pipTrim = pipTrim;
    }

    @Override
    public final Object apply(Object obj) {
        PipTrim pipTrim = this.pipTrim;
        // Any input other than a Unit or null fails the cast with ClassCastException.
        TemplateLoader.passPipTrimUnit(pipTrim, (Unit) obj);
        return pipTrim;
    }
}
