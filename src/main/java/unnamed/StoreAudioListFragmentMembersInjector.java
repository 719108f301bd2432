/*
 * Sets a StoreAudioListFragment's view model and Glide RequestManager by assigning its fields
 * directly. injectMembers pulls one value from each provider, view model first, and hands them to
 * the static setters. The setters can also be called on their own.
 */
package unnamed;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class StoreAudioListFragmentMembersInjector implements MembersInjector<StoreAudioListFragment> {
    private final Provider<StoreSoundViewModel> viewModelProvider;
    private final Provider<com.bumptech.glide.RequestManager> requestManagerProvider;

    public StoreAudioListFragmentMembersInjector(Provider<StoreSoundViewModel> viewModelProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider) {
        this.viewModelProvider = viewModelProvider;
        this.requestManagerProvider = requestManagerProvider;
    }

    @Override
    public void injectMembers(StoreAudioListFragment instance) {
        injectAudioStoreViewModel(instance, viewModelProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
    }

    public static StoreAudioListFragmentMembersInjector create(Provider<StoreSoundViewModel> viewModelProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider) {
        return new StoreAudioListFragmentMembersInjector(viewModelProvider, requestManagerProvider);
    }

    /**
     * Writes the field directly, so audioStoreViewModel must stay visible to this package; making
     * it private would stop this line from compiling.
     */
    public static void injectAudioStoreViewModel(StoreAudioListFragment instance, StoreSoundViewModel viewModel) {
        instance.audioStoreViewModel = viewModel;
    }

    public static void injectRequestManager(StoreAudioListFragment instance, com.bumptech.glide.RequestManager requestManager) {
        instance.requestManager = requestManager;
    }
}
