/*
 * Dagger factory that builds a new WaterMarkPrefs on each get() call and fills in its common
 * preferences from the stored provider.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.internal.Factory;

public final class WaterMarkPrefsFactory implements Factory<WaterMarkPrefs> {
    private final Provider<CommonPrefs> storeProvider;

    public WaterMarkPrefsFactory(Provider<CommonPrefs> provider) {
        this.storeProvider = provider;
    }

    public static WaterMarkPrefsFactory create(Provider<CommonPrefs> provider) {
        return new WaterMarkPrefsFactory(provider);
    }

    public static WaterMarkPrefs newInstance(Provider<CommonPrefs> provider) {
        // The object is constructed first and then given one value from provider.get(), so it is
        // returned with that field already set.
        WaterMarkPrefs waterMarkPrefs = new WaterMarkPrefs();
        WaterMarkPrefsInjector.injectCommonPreferences(waterMarkPrefs, provider.get());
        return waterMarkPrefs;
    }

    @Override
    public WaterMarkPrefs get() {
        return newInstance(this.storeProvider);
    }
}
