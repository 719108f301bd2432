/*
 * Stateless RxJava BiFunction with one shared instance. It takes the same FavoriteData inputs as
 * FavoriteStateReducer but hands them to SoundPickerViewModel.mergeFavoriteVersion, then returns
 * the current item.
 */
package com.quavetia.stuckyi.presentation.audio;

import io.reactivex.functions.BiFunction;


public final class VersionStateMerger implements BiFunction {
    public static final VersionStateMerger instance = new VersionStateMerger();

    private VersionStateMerger() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        SoundPickerViewModel.FavoriteData previous = (SoundPickerViewModel.FavoriteData) obj;
        SoundPickerViewModel.FavoriteData current = (SoundPickerViewModel.FavoriteData) obj2;
        SoundPickerViewModel.mergeFavoriteVersion(previous, current);
        return current;
    }
}
