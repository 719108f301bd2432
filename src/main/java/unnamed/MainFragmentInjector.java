/*
 * Member injector for BannerRepository. injectMembers sets nothing, and six static methods each
 * write one dependency into a repository field. Parameter and method names differ from the fields
 * they fill, so the assignment line, not the method name, shows which field changes.
 */
package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.BannerDao;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;

import dagger.MembersInjector;

/**
 * A {@link dagger.MembersInjector} implementation for {@link BannerRepository}.
 */

public final class MainFragmentInjector implements MembersInjector<BannerRepository> {

    @Override
    public void injectMembers(BannerRepository instance) {
        // Members are set through the static methods below.
    }

    /**
     * Writes the bannerDao field, not the field named localDataStore.
     */
    public static void injectLocalDataStore(BannerRepository instance, BannerDao localDataStore) {
        instance.bannerDao = localDataStore;
    }

    public static void injectLocalDataSource(BannerRepository instance, ApiPrefs localDataSource) {
        instance.apiPrefs = localDataSource;
    }

    public static void injectApi(BannerRepository instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    public static void injectLocalDataCache(BannerRepository instance, CommonPrefs localDataCache) {
        instance.localStorage = localDataCache;
    }

    /**
     * Stores the UserAgentBuilder in the stuckyiDeviceInfo field.
     */
    public static void injectUserAgentBuilder(BannerRepository instance, UserAgentBuilder userAgentBuilder) { 
        instance.stuckyiDeviceInfo = userAgentBuilder;
    }

    /**
     * This is the method that writes localDataStore, and it stores a DebugSettings value there.
     */
    public static void injectLocalDataManager(BannerRepository instance, DebugSettings localDataManager) {
        instance.localDataStore = localDataManager;
    }
}
