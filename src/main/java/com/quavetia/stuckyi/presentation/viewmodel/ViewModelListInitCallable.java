/*
 * Callable that calls EditorViewModel2.copyTrimList with the captured list and returns that same
 * list. The work runs on whichever thread invokes call().
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import java.util.List;
import java.util.concurrent.Callable;

public final class ViewModelListInitCallable implements Callable {

    public final List list;

    public ViewModelListInitCallable(List list) {
        this.list = list;
    }

    @Override
    public final Object call() {
        EditorViewModel2.copyTrimList(list);
        return list;
    }
}
