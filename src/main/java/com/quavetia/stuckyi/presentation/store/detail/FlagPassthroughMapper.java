/*
 * RxJava mapper from a Boolean to the label fixed at construction: each apply first hands the
 * label and flag to StoreDetailViewModel.passThrough, then returns the label itself.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import io.reactivex.functions.Function;

public final class FlagPassthroughMapper implements Function<Boolean, String> {
    public final String label;

    public FlagPassthroughMapper(String str) {
        this.label = str;
    }

    @Override
    public final String apply(Boolean bool) {
        String str = this.label;
        StoreDetailViewModel.passThrough(str, bool);
        return str;
    }
}
