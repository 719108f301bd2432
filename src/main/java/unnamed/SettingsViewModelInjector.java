package unnamed;

import com.quavetia.stuckyi.data.local.CommonPrefs;

/**
 * Sets the @Inject fields of WaterMarkPrefs, one static method a field,
 * as SettingsViewModelFactory2 calls them.
 */
public final class SettingsViewModelInjector {
    private SettingsViewModelInjector() {
    }

    public static void injectCommonPreferences(WaterMarkPrefs instance, CommonPrefs commonPrefs) {
        instance.commonPrefs = commonPrefs;
    }
}
