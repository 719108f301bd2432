/*
 * Sets the audioPresenter field of a SoundPickerHost to a SoundPickerViewModel; injectMembers
 * takes a value from the provider and passes it to the static setter, which can also be called
 * directly.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel;

import dagger.MembersInjector;

public final class AudioMembersInjector implements MembersInjector<SoundPickerHost> {
    private final Provider<SoundPickerViewModel> presenterProvider;

    public AudioMembersInjector(Provider<SoundPickerViewModel> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(SoundPickerHost instance) {
        // Calls the provider once per injection, so whether hosts share one presenter depends on
        // the provider.
        injectAudioPresenter(instance, presenterProvider.get());
    }

    public static AudioMembersInjector create(Provider<SoundPickerViewModel> presenterProvider) {
        return new AudioMembersInjector(presenterProvider);
    }

    public static void injectAudioPresenter(SoundPickerHost instance, SoundPickerViewModel presenter) {
        instance.audioPresenter = presenter;
    }
}
