/*
 * Wraps a list as a Callable: call() hands the list to EditorViewModel2.copyInfos and then returns
 * that same list object rather than anything copyInfos produces.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import java.util.List;
import java.util.concurrent.Callable;

public final class ListCallable implements Callable {
    public final List items;

    public ListCallable(List items) {
        this.items = items;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        List items = this.items;
        EditorViewModel2.copyInfos(items);
        return items;
    }
}
