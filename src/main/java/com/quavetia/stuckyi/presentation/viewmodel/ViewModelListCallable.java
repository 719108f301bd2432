/*
 * Callable that, when called, passes the captured list to EditorViewModel2.copyTrims and returns
 * the same list reference.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import java.util.List;
import java.util.concurrent.Callable;

public final class ViewModelListCallable implements Callable {

    public final List list;

    public ViewModelListCallable(List list) {
        this.list = list;
    }

    @Override
    public final Object call() {
        EditorViewModel2.copyTrims(list);
        return list;
    }
}
