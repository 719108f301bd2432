/*
 * Factory whose get() returns a new AudioTrimState on every call, with nothing injected and no
 * init step. AudioServiceInjector places this type in AudioDetailFragment.viewModel.
 */
package com.quavetia.stuckyi.presentation.audio;

import dagger.internal.Factory;

public final class AudioHelperProvider implements Factory<AudioTrimState> {
    private static final AudioHelperProvider INSTANCE = new AudioHelperProvider();

    public static AudioHelperProvider getInstance() {
        return INSTANCE;
    }

    public static AudioTrimState newHelper() {
        return new AudioTrimState();
    }

    @Override
    public AudioTrimState get() {
        return newHelper();
    }
}
