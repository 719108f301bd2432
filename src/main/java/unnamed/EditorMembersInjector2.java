/*
 * Static setters that write FilterRepository's dependency fields (two preference stores, two DAOs,
 * the API and a UserAgentBuilder), plus a hook that calls its init(). injectMembers does nothing,
 * so the fields are filled only when callers use these static methods. Calling injectInit runs
 * init() on whatever state the instance has at that moment.
 */
package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.SpecialFilterDao;
import com.quavetia.stuckyi.data.local.StickerDao;

import dagger.MembersInjector;

public final class EditorMembersInjector2 implements MembersInjector<FilterRepository> {
    @Override
    public void injectMembers(FilterRepository instance) {
        // Members are set through the static methods below.
    }

    /**
     * Parameter names differ from the fields they set: this one writes apiPrefs, and the setters
     * below follow the same pattern with other fields.
     */
    public static void injectDataGateway(FilterRepository instance, ApiPrefs dataGateway) {
        instance.apiPrefs = dataGateway;
    }

    public static void injectLocalRepository(FilterRepository instance, CommonPrefs localRepository) {
        instance.commonPrefs = localRepository;
    }

    public static void injectCacheStore(FilterRepository instance,
            SpecialFilterDao cacheStore) {
        instance.specialFilterDao = cacheStore;
    }

    /**
     * Where this runs relative to the field setters decides which fields are already assigned when
     * init() executes.
     */
    public static void injectInit(FilterRepository instance) {
        instance.init();
    }

    public static void injectCacheGateway(FilterRepository instance, StickerDao cacheGateway) {
        instance.stickerDao = cacheGateway;
    }

    public static void injectStuckyiApi(FilterRepository instance, StuckyiApi stuckyiApi) {
        instance.stuckyiApi = stuckyiApi;
    }

    public static void injectSettings(FilterRepository instance, UserAgentBuilder settings) {
        instance.userAgentBuilder = settings;
    }
}
