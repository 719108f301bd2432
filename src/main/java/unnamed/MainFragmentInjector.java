package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.LocalDataCache;
import com.quavetia.stuckyi.data.local.LocalDataManager;
import com.quavetia.stuckyi.data.local.LocalDataSource;
import com.quavetia.stuckyi.data.local.LocalDataStore;

import dagger.MembersInjector;

/**
 * A {@link dagger.MembersInjector} implementation for {@link BannerRepository}.
 */

public final class MainFragmentInjector implements MembersInjector<BannerRepository> {

    /**
     * This does nothing, so the fields stay unset unless the static setters below are called.
     */
    @Override
    public void injectMembers(BannerRepository instance) {
        // Members are set through the static methods below.
    }

    /**
     * Each setter writes one field directly, so every field on BannerRepository must stay
     * non-private.
     */
    public static void injectLocalDataStore(BannerRepository instance, LocalDataStore localDataStore) {
        instance.localDataStore = localDataStore;
    }

    public static void injectLocalDataSource(BannerRepository instance, LocalDataSource localDataSource) {
        instance.localDataSource = localDataSource;
    }

    public static void injectApi(BannerRepository instance, StuckyiApi api) {
        instance.api = api;
    }

    public static void injectLocalDataCache(BannerRepository instance, LocalDataCache localDataCache) {
        instance.localDataCache = localDataCache;
    }

    public static void injectUserAgentBuilder(BannerRepository instance, UserAgentBuilder userAgentBuilder) { 
        instance.userAgentBuilder = userAgentBuilder;
    }

    public static void injectLocalDataManager(BannerRepository instance, LocalDataManager localDataManager) {
        instance.localDataManager = localDataManager;
    }
}
