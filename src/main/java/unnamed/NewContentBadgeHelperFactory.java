/*
 * Dagger factory that builds a NewContentBadgeHelper with its no-argument constructor, then
 * injects NewContentPrefs from the provider. Each get call makes a new helper and resolves the
 * provider again.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.NewContentPrefs;

import dagger.internal.Factory;

public final class NewContentBadgeHelperFactory implements Factory<NewContentBadgeHelper> {
    private final Provider<NewContentPrefs> localProvider;

    public NewContentBadgeHelperFactory(Provider<NewContentPrefs> localProvider) {
        this.localProvider = localProvider;
    }

    public static NewContentBadgeHelperFactory create(Provider<NewContentPrefs> localProvider) {
        return new NewContentBadgeHelperFactory(localProvider);
    }

    /**
     * Construction comes before injection, so the helper holds no prefs until the injector call
     * returns.
     */
    public static NewContentBadgeHelper newInstance(Provider<NewContentPrefs> localProvider) {
        NewContentBadgeHelper instance = new NewContentBadgeHelper();
        NewContentBadgeHelperInjector.injectNewContentPrefs(instance, localProvider.get());
        return instance;
    }

    @Override
    public NewContentBadgeHelper get() {
        return newInstance(this.localProvider);
    }
}
