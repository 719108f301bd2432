package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import java.util.List;


/**
 * RxJava Function that passes the held list and its List input to CoverFragment.mergeTrimLists.
 */
public final class ListCallback implements Function {
    public final List items;

    public ListCallback(List items) {
        this.items = items;
    }

    @Override
    public final Object apply(Object obj) {
        // The held list, not the input, is returned.
        CoverFragment.mergeTrimLists(this.items, (List) obj);
        return this.items;
    }
}
