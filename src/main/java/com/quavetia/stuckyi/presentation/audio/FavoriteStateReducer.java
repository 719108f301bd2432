/*
 * Stateless RxJava BiFunction, shared through one static instance, that casts both arguments to
 * FavoriteData. It passes them to SoundPickerViewModel.reduceFavoriteState and then returns the
 * current item.
 */
package com.quavetia.stuckyi.presentation.audio;

import io.reactivex.functions.BiFunction;


public final class FavoriteStateReducer implements BiFunction {
    public static final FavoriteStateReducer instance = new FavoriteStateReducer();

    private FavoriteStateReducer() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        SoundPickerViewModel.FavoriteData previous = (SoundPickerViewModel.FavoriteData) obj;
        SoundPickerViewModel.FavoriteData current = (SoundPickerViewModel.FavoriteData) obj2;
        SoundPickerViewModel.reduceFavoriteState(previous, current);
        return current;
    }
}
