/*
 * Callable that runs SoundPickerViewModel.loadSoundEffectList with the stored view model, context
 * and list, then returns that same list.
 */
package com.quavetia.stuckyi.presentation.audio;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

public final class AudioLoadCallable implements Callable {
    public final SoundPickerViewModel viewModel;
    public final Context context;
    public final List list;

    public AudioLoadCallable(SoundPickerViewModel viewModel, Context context, List list) {
        this.viewModel = viewModel;
        this.context = context;
        this.list = list;
    }

    @Override
    public final Object call() {
        SoundPickerViewModel viewModel = this.viewModel;
        Context context = this.context;
        List list = this.list;
        SoundPickerViewModel.loadSoundEffectList(viewModel, context, list);
        // The list is returned by reference, so the caller gets the very object passed to the
        // constructor, in whatever state loadSoundEffectList left it.
        return list;
    }
}
