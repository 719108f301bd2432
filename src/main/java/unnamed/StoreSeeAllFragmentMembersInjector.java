package unnamed;

import dagger.MembersInjector;

public final class StoreSeeAllFragmentMembersInjector implements MembersInjector<StoreSeeAllFragment> {

    /**
     * The StoreViewModel is stored in bridgeStoreViewModel without a null check.
     */
    public static void injectBridgeStoreViewModel(StoreSeeAllFragment instance, StoreViewModel viewModel) {
        instance.bridgeStoreViewModel = viewModel;
    }

    public static void injectRequestManager(StoreSeeAllFragment instance, com.bumptech.glide.RequestManager requestManager) {
        instance.requestManager = requestManager;
    }
}
