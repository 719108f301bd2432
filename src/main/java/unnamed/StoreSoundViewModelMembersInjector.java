/*
 * Dagger members injector that takes one StoreRepository from its provider and assigns it to an
 * existing StoreSoundViewModel.
 */
package unnamed;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Only storeRepository is set, and it receives a StoreRepository.
 */
public final class StoreSoundViewModelMembersInjector implements MembersInjector<StoreSoundViewModel> {
    private final Provider<StoreRepository> repositoryProvider;

    /**
     * Stores the provider only; get is deferred until injectMembers.
     */
    public StoreSoundViewModelMembersInjector(Provider<StoreRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(StoreSoundViewModel instance) {
        // Each call fetches a repository again, so repeated injection may replace the field with
        // another instance.
        injectViewModel(instance, repositoryProvider.get());
    }

    public static StoreSoundViewModelMembersInjector create(Provider<StoreRepository> repositoryProvider) {
        return new StoreSoundViewModelMembersInjector(repositoryProvider);
    }

    /**
     * Injects dependencies into the {@code storeRepository} field on the receiver.
     */
    public static void injectViewModel(StoreSoundViewModel instance,
            StoreRepository repository) {
        instance.storeRepository = repository;
    }
}
