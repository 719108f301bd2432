package unnamed;

import dagger.MembersInjector;

public final class FilterFragmentInjector implements MembersInjector<StoreViewModel> {

    @Override
    public void injectMembers(StoreViewModel instance) {
        // Members are set through the static method below.
    }

    /**
     * The field receives a StoreRepository. injectMembers never sets it, so this method must be
     * called.
     */
    public static void injectStoreRepository(StoreViewModel instance, StoreRepository storeRepository) {
        instance.storeRepository = storeRepository;
    }
}
