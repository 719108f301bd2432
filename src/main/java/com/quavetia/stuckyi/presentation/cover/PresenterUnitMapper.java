/*
 * RxJava mapping function that passes each incoming CoverFragment.PreLoadData, with the captured
 * CoverFragment, to CoverFragment.onPreLoadData as a side step inside a stream.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;


public final class PresenterUnitMapper implements Function {
    public final CoverFragment presenter;

    public PresenterUnitMapper(final CoverFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object apply(final Object o) {
        // Any other input type fails here with ClassCastException.
        CoverFragment.PreLoadData data = (CoverFragment.PreLoadData)o;
        CoverFragment.onPreLoadData(this.presenter, data);
        // Passes the received data on unchanged.
        return data;
    }
}
