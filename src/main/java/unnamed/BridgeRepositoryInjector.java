/*
 * Writes the injected dependencies into a BridgeRepository by assigning its fields directly, which
 * works because those fields are reachable from this package. Each method sets exactly one field
 * and touches nothing else, so they can run in any order.
 */
package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.BridgeDao;
import com.quavetia.stuckyi.presentation.bridge.BridgeSelectionStore;

/**
 * Sets the @Inject fields of BridgeRepository, one static method a field,
 * as BridgeRepositoryFactory calls them.
 */
public final class BridgeRepositoryInjector {
    /**
     * Private, so the class is only a holder for its static setters.
     */
    private BridgeRepositoryInjector() {
    }

    public static void injectApi(BridgeRepository instance, StuckyiApi stuckyiApi) {
        instance.stuckyiApi = stuckyiApi;
    }

    public static void injectApiPrefs(BridgeRepository instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    /**
     * The field written here is stuckyiDeviceInfo, not a field named after the method.
     */
    public static void injectUserAgentBuilder(BridgeRepository instance, UserAgentBuilder stuckyiDeviceInfo) {
        instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
    }

    public static void injectBridgeDao(BridgeRepository instance, BridgeDao bridgeDao) {
        instance.bridgeDao = bridgeDao;
    }

    public static void injectBridgeSelectionStore(BridgeRepository instance, BridgeSelectionStore bridgeCategoryIndiceContainer) {
        instance.bridgeCategoryIndiceContainer = bridgeCategoryIndiceContainer;
    }
}
