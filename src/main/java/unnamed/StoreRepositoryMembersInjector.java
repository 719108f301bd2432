/*
 * Offers static setters for a StoreRepository's API, preferences, debug settings, store DAO and
 * user-agent builder, plus injectAndInitialize. Calling injectMembers alone leaves the instance
 * untouched.
 */
package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.StoreLinkDao;

import dagger.MembersInjector;

public final class StoreRepositoryMembersInjector implements MembersInjector<StoreRepository> {

    @Override
    public void injectMembers(StoreRepository instance) {
        // Members are set through the static methods below.
    }

    public static void injectApiPrefs(StoreRepository instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    /**
     * The dataStore field receives a DebugSettings value.
     */
    public static void injectDataStore(StoreRepository instance, DebugSettings prefs) {
        instance.dataStore = prefs;
    }

    /**
     * Sets no field; it only calls subscribeToStoreStreams on the instance.
     */
    public static void injectAndInitialize(StoreRepository instance) {
        instance.subscribeToStoreStreams();
    }

    public static void injectStoreDao(StoreRepository instance, StoreLinkDao storeDao) {
        instance.storeDao = storeDao;
    }

    public static void injectApi(StoreRepository instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    /**
     * stuckyiDeviceInfo receives a UserAgentBuilder.
     */
    public static void injectStuckyiDeviceInfo(StoreRepository instance, UserAgentBuilder session) {
        instance.stuckyiDeviceInfo = session;
    }
}
