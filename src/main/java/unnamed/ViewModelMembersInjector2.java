package unnamed;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Only storeRepository is set, and it receives a StoreRepository.
 */
public final class ViewModelMembersInjector2 implements MembersInjector<StoreSoundViewModel> {
    private final Provider<StoreRepository> repositoryProvider;

    public ViewModelMembersInjector2(Provider<StoreRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(StoreSoundViewModel instance) {
        injectViewModel(instance, repositoryProvider.get());
    }

    public static ViewModelMembersInjector2 create(Provider<StoreRepository> repositoryProvider) {
        return new ViewModelMembersInjector2(repositoryProvider);
    }

    /**
     * Injects dependencies into the {@code storeRepository} field on the receiver.
     */
    public static void injectViewModel(StoreSoundViewModel instance,
            StoreRepository repository) {
        instance.storeRepository = repository;
    }
}
