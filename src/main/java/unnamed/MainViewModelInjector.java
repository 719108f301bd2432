/*
 * Each setter writes one dependency straight into a package-visible field of an
 * ExpressionPackManager, replacing any earlier value without a null check. Nothing enforces an
 * order of calls, so init sees only what was injected before initialize.
 */
package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.ExpressionDao;
import com.quavetia.stuckyi.network.ApiProvider;

/**
 * Sets the @Inject fields of ExpressionPackManager, one static method a field,
 * as MainViewModelFactory calls them.
 */
public final class MainViewModelInjector {
    /**
     * Private constructor, so no instance can be created outside this class; every member is
     * static.
     */
    private MainViewModelInjector() {
    }

    public static void injectLocalStore(ExpressionPackManager instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    public static void injectApi(ExpressionPackManager instance, StuckyiApi stuckyiApi) {
        instance.stuckyiApi = stuckyiApi;
    }

    public static void injectDatabase(ExpressionPackManager instance, ExpressionDao expressionDao) {
        instance.expressionDao = expressionDao;
    }

    public static void injectPreferences(ExpressionPackManager instance, UserAgentBuilder stuckyiDeviceInfo) {
        instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
    }

    public static void injectNetwork(ExpressionPackManager instance, ApiProvider apiProvider) {
        instance.apiProvider = apiProvider;
    }

    /**
     * Calls init on the instance as it stands; any field not injected before this call still holds
     * its default when init runs.
     */
    public static void initialize(ExpressionPackManager instance) {
        instance.init();
    }
}
