package unnamed;

import dagger.MembersInjector;

/**
 * Only storeRepository is set, and it receives a StoreRepository.
 */
public final class ViewModelMembersInjector2 implements MembersInjector<StoreSoundViewModel> {
    /**
     * Injects dependencies into the {@code storeRepository} field on the receiver.
     */
    public static void injectViewModel(StoreSoundViewModel instance,
            StoreRepository repository) {
        instance.storeRepository = repository;
    }
}
