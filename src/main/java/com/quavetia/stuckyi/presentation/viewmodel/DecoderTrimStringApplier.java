/*
 * Wraps a DecoderTrim as an RxJava Function: each emitted string is passed with that trim to
 * BackgroundViewModel.withSourceName, and the same trim is emitted.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.plugin.media.model.component.impl.DecoderTrim;


public final class DecoderTrimStringApplier implements Function {
    public final DecoderTrim decoderTrim;

    public DecoderTrimStringApplier(DecoderTrim decoderTrim) {
        this.decoderTrim = decoderTrim;
    }

    @Override
    public final Object apply(Object obj) {
        DecoderTrim decoderTrim = this.decoderTrim;
        // The cast throws ClassCastException if the upstream emits something that is not a String.
        BackgroundViewModel.withSourceName(decoderTrim, (String) obj);
        return decoderTrim;
    }
}
