package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.StoreLinkDao;

import dagger.MembersInjector;

public final class StoreViewModel2MembersInjector implements MembersInjector<StoreViewModel2> {

    public static void injectApiPrefs(StoreViewModel2 instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    /**
     * The DebugSettings is stored in the dataStore field.
     */
    public static void injectDataStore(StoreViewModel2 instance, DebugSettings prefs) {
        instance.dataStore = prefs;
    }

    /**
     * Starts subscribeToStoreStreams instead of setting a field; it belongs after the field
     * injectors.
     */
    public static void injectAndInitialize(StoreViewModel2 instance) {
        instance.subscribeToStoreStreams();
    }

    public static void injectStoreDao(StoreViewModel2 instance, StoreLinkDao storeDao) {
        instance.storeDao = storeDao;
    }

    public static void injectApi(StoreViewModel2 instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    /**
     * The UserAgentBuilder is stored as stuckyiDeviceInfo.
     */
    public static void injectStuckyiDeviceInfo(StoreViewModel2 instance, UserAgentBuilder session) {
        instance.stuckyiDeviceInfo = session;
    }
}
