/*
 * Maps each Boolean from an RxJava stream to the stored key. Before the key is emitted,
 * StoreSeeAllViewModel.onRefresh runs with that key and the Boolean.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import io.reactivex.functions.Function;

public final class StoreSeeAllRefreshFunction implements Function {

    public final String key;

    public StoreSeeAllRefreshFunction(String key) {
        this.key = key;
    }

    @Override
    public final Object apply(Object obj) {
        Boolean bool = (Boolean) obj;
        StoreSeeAllViewModel.onRefresh(key, bool);
        return key;
    }
}
