/*
 * Callable that, when called, passes the captured StyleLoadData to StyleFragment.wrapStyleLoadData
 * and then returns that same object.
 */
package com.quavetia.stuckyi.presentation.style;

import com.quavetia.stuckyi.presentation.viewmodel.StyleLoadData;

import java.util.concurrent.Callable;

public final class StyleLoadCallable implements Callable {

    public final StyleLoadData data;

    public StyleLoadCallable(StyleLoadData styleLoadData) {
        data = styleLoadData;
    }

    @Override
    public final Object call() {
        StyleFragment.wrapStyleLoadData(data);
        return data;
    }
}
