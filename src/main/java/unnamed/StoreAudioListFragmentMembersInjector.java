package unnamed;

import dagger.MembersInjector;

/**
 * Static field setters for StoreAudioListFragment; arguments are stored without checks, including
 * null.
 */
public final class StoreAudioListFragmentMembersInjector implements MembersInjector<StoreAudioListFragment> {

    public static void injectAudioStoreViewModel(StoreAudioListFragment instance, StoreSoundViewModel viewModel) {
        instance.audioStoreViewModel = viewModel;
    }

    public static void injectRequestManager(StoreAudioListFragment instance, com.bumptech.glide.RequestManager requestManager) {
        instance.requestManager = requestManager;
    }
}
