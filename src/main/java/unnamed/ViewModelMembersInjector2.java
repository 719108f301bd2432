package unnamed;

import dagger.MembersInjector;

/**
 * Only storeRepository is set, and it receives a StoreViewModel2.
 */
public final class ViewModelMembersInjector2 implements MembersInjector<StoreSoundViewModel> {
    /**
     * Injects dependencies into the {@code storeRepository} field on the receiver.
     */
    public static void injectViewModel(StoreSoundViewModel instance,
            StoreViewModel2 repository) {
        instance.storeRepository = repository;
    }
}
