package com.quavetia.stuckyi.presentation.audio;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

/**
 * Sets fields of AudioFadeFragment; each method is one plain assignment.
 */
public final class AudioDialogInjector implements MembersInjector<AudioFadeFragment> {
    /**
     * SoundPickerViewModel goes into audioSectionViewModel.
     */
    public static void injectManager(AudioFadeFragment audioFadeFragment, SoundPickerViewModel soundPickerViewModel) {
        audioFadeFragment.audioSectionViewModel = soundPickerViewModel;
    }

    public static void injectViewModel(AudioFadeFragment audioFadeFragment, EditorViewModel2 mediaViewModel) {
        audioFadeFragment.mediaViewModel = mediaViewModel;
    }

    /**
     * The AudioFadeEditor becomes the fragment's viewModel field.
     */
    public static void injectSession(AudioFadeFragment audioFadeFragment, AudioFadeEditor audioFadeEditor) {
        audioFadeFragment.viewModel = audioFadeEditor;
    }
}
