/*
 * Stateless RxJava BiFunction with a single shared instance. It casts both arguments to
 * SoundListState, calls SoundPickerViewModel.reduceSoundListState with them, and returns the
 * current one. An argument of any other type fails the cast.
 */
package com.quavetia.stuckyi.presentation.audio;

import io.reactivex.functions.BiFunction;


public final class SoundListStateReducer implements BiFunction {
    public static final SoundListStateReducer instance = new SoundListStateReducer();

    private SoundListStateReducer() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        SoundPickerViewModel.SoundListState previous = (SoundPickerViewModel.SoundListState) obj;
        SoundPickerViewModel.SoundListState current = (SoundPickerViewModel.SoundListState) obj2;
        SoundPickerViewModel.reduceSoundListState(previous, current);
        return current;
    }
}
