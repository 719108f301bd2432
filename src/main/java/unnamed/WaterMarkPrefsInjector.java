package unnamed;

import com.quavetia.stuckyi.data.local.CommonPrefs;

/**
 * Sets the @Inject fields of WaterMarkPrefs, one static method a field,
 * as WaterMarkPrefsFactory calls them.
 */
public final class WaterMarkPrefsInjector {
    private WaterMarkPrefsInjector() {
    }

    public static void injectCommonPreferences(WaterMarkPrefs instance, CommonPrefs commonPrefs) {
        instance.commonPrefs = commonPrefs;
    }
}
