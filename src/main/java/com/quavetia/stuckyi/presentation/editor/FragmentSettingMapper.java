/*
 * RxJava mapping function that hands each MediaFragment.PreLoadData, with the captured
 * MediaFragment, to MediaFragment.onPreLoadData so a stream can run that step without changing its
 * items.
 */
package com.quavetia.stuckyi.presentation.editor;

import io.reactivex.functions.Function;


public final class FragmentSettingMapper implements Function {
    public final MediaFragment fragment;

    public FragmentSettingMapper(final MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(final Object o) {
        MediaFragment.PreLoadData data = (MediaFragment.PreLoadData)o;
        MediaFragment.onPreLoadData(this.fragment, data);
        // Passes the received data on unchanged.
        return data;
    }
}
