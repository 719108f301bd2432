/*
 * Process-wide holder for four trackers, BatteryChargingTracker, BatteryNotLowTracker,
 * NetworkStateTracker and StorageNotLowTracker, all built once from the application context and a
 * single TaskExecutor. getInstance creates the hub on its first call and returns that same hub
 * afterwards, and the getters only hand back the stored trackers.
 */
package unnamed;

import android.content.Context;

public class TrackerHub {
    private static TrackerHub instance;
    private BatteryChargingTracker primaryHelper;
    private BatteryNotLowTracker secondaryHelper;
    private NetworkStateTracker thirdHelper;
    private StorageNotLowTracker fourthHelper;

    private TrackerHub(Context context, TaskExecutor taskExecutor) {
        // The application context is used so the long-lived singleton does not keep a caller's
        // Activity or Service alive.
        Context applicationContext = context.getApplicationContext();
        primaryHelper = new BatteryChargingTracker(applicationContext, taskExecutor);
        secondaryHelper = new BatteryNotLowTracker(applicationContext, taskExecutor);
        thirdHelper = new NetworkStateTracker(applicationContext, taskExecutor);
        fourthHelper = new StorageNotLowTracker(applicationContext, taskExecutor);
    }

    /**
     * Synchronized so concurrent first calls create exactly one hub; later calls ignore their
     * arguments, so a different context or TaskExecutor passed then has no effect.
     */
    public static synchronized TrackerHub getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null) {
            instance = new TrackerHub(context, taskExecutor);
        }
        return instance;
    }

    public BatteryChargingTracker getPrimaryHelper() {
        return primaryHelper;
    }

    public BatteryNotLowTracker getSecondaryHelper() {
        return secondaryHelper;
    }

    public NetworkStateTracker getThirdHelper() {
        return thirdHelper;
    }

    public StorageNotLowTracker getFourthHelper() {
        return fourthHelper;
    }
}
