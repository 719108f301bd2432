package unnamed;

import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel;

import dagger.MembersInjector;

public final class AudioMembersInjector implements MembersInjector<SoundPickerHost> {

    /**
     * Sets audioPresenter on the host directly, with no null check.
     */
    public static void injectAudioPresenter(SoundPickerHost instance, SoundPickerViewModel presenter) {
        instance.audioPresenter = presenter;
    }
}
