/*
 * Sets a StoreSeeAllFragment's StoreViewModel and Glide RequestManager. injectMembers takes one
 * value from each provider, view model first, and assigns each through a static setter that writes
 * the fragment's field directly. The setters can also be called on their own.
 */
package unnamed;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class StoreSeeAllFragmentMembersInjector implements MembersInjector<StoreSeeAllFragment> {
    private final Provider<StoreViewModel> viewModelProvider;
    private final Provider<com.bumptech.glide.RequestManager> requestManagerProvider;

    /**
     * Keeps the providers; nothing is requested until injectMembers runs.
     */
    public StoreSeeAllFragmentMembersInjector(Provider<StoreViewModel> viewModelProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider) {
        this.viewModelProvider = viewModelProvider;
        this.requestManagerProvider = requestManagerProvider;
    }

    @Override
    public void injectMembers(StoreSeeAllFragment instance) {
        injectBridgeStoreViewModel(instance, viewModelProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
    }

    public static StoreSeeAllFragmentMembersInjector create(Provider<StoreViewModel> viewModelProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider) {
        return new StoreSeeAllFragmentMembersInjector(viewModelProvider, requestManagerProvider);
    }

    /**
     * The StoreViewModel lands in the bridgeStoreViewModel field, which must stay accessible from
     * this package.
     */
    public static void injectBridgeStoreViewModel(StoreSeeAllFragment instance, StoreViewModel viewModel) {
        instance.bridgeStoreViewModel = viewModel;
    }

    public static void injectRequestManager(StoreSeeAllFragment instance, com.bumptech.glide.RequestManager requestManager) {
        instance.requestManager = requestManager;
    }
}
