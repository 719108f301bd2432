/*
 * Dagger members injector for AudioFadeFragment that sets three fields from three Providers. They
 * hold a SoundPickerViewModel, the shared EditorViewModel2 and an AudioFadeEditor, and no init
 * step runs afterwards.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

public final class AudioDialogInjector implements MembersInjector<AudioFadeFragment> {
    private final Provider<SoundPickerViewModel> soundPickerViewModelProvider;
    private final Provider<EditorViewModel2> mediaViewModelProvider;
    private final Provider<AudioFadeEditor> audioFadeEditorProvider;

    public AudioDialogInjector(Provider<SoundPickerViewModel> soundPickerViewModelProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<AudioFadeEditor> audioFadeEditorProvider) {
        this.soundPickerViewModelProvider = soundPickerViewModelProvider;
        this.mediaViewModelProvider = mediaViewModelProvider;
        this.audioFadeEditorProvider = audioFadeEditorProvider;
    }

    @Override
    public void injectMembers(AudioFadeFragment instance) {
        // Each Provider is queried once per injection, in this order. Each assignment targets a
        // separate field.
        injectManager(instance, soundPickerViewModelProvider.get());
        injectViewModel(instance, mediaViewModelProvider.get());
        injectSession(instance, audioFadeEditorProvider.get());
    }

    public static AudioDialogInjector create(Provider<SoundPickerViewModel> soundPickerViewModelProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<AudioFadeEditor> audioFadeEditorProvider) {
        return new AudioDialogInjector(soundPickerViewModelProvider, mediaViewModelProvider, audioFadeEditorProvider);
    }

    public static void injectManager(AudioFadeFragment audioFadeFragment, SoundPickerViewModel soundPickerViewModel) {
        // The SoundPickerViewModel lands in audioSectionViewModel, the same field name
        // MusicSpeedFragment and AudioDetailFragment use for this type.
        audioFadeFragment.audioSectionViewModel = soundPickerViewModel;
    }

    public static void injectViewModel(AudioFadeFragment audioFadeFragment, EditorViewModel2 mediaViewModel) {
        audioFadeFragment.mediaViewModel = mediaViewModel;
    }

    public static void injectSession(AudioFadeFragment audioFadeFragment, AudioFadeEditor audioFadeEditor) {
        // The AudioFadeEditor goes into the field named viewModel. AudioSessionProvider builds
        // such editors with analyticsExecutor already set, but whether that factory backs this
        // Provider is decided outside this class.
        audioFadeFragment.viewModel = audioFadeEditor;
    }
}
