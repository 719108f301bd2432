package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;


public final class LongMapper implements Function {
    public final Long value;

    public LongMapper(final Long value) {
        this.value = value;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.BridgeIdsHandler.handleReferenceIds(this.value, (Long)o);
        // Passes the captured value on, not the callback's result.
        return this.value;
    }
}
