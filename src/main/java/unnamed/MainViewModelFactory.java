/*
 * Dagger factory that produces ExpressionPackManager instances. It keeps five providers, and each
 * get() hands them to newInstance. newInstance constructs a fresh manager and injects one value
 * from every provider through MainViewModelInjector. Only then does it call initialize, so
 * initialisation runs with all five dependencies set.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.ExpressionDao;
import com.quavetia.stuckyi.network.ApiProvider;

import dagger.internal.Factory;

public final class MainViewModelFactory implements Factory<ExpressionPackManager> {
    private final Provider<ExpressionDao> databaseProvider;

    private final Provider<ApiProvider> networkProvider;

    private final Provider<ApiPrefs> localStoreProvider;

    private final Provider<StuckyiApi> apiProvider;

    private final Provider<UserAgentBuilder> preferencesProvider;

    /**
     * Parameters come in the order local store, api, database, preferences, network, which differs
     * from the field declaration order. create and newInstance take the same positional order, so
     * call sites must match it.
     */
    public MainViewModelFactory(Provider<ApiPrefs> provider, Provider<StuckyiApi> provider2, Provider<ExpressionDao> provider3, Provider<UserAgentBuilder> provider4, Provider<ApiProvider> provider5) {
        this.localStoreProvider = provider;
        this.apiProvider = provider2;
        this.databaseProvider = provider3;
        this.preferencesProvider = provider4;
        this.networkProvider = provider5;
    }

    public static MainViewModelFactory create(Provider<ApiPrefs> provider, Provider<StuckyiApi> provider2, Provider<ExpressionDao> provider3, Provider<UserAgentBuilder> provider4, Provider<ApiProvider> provider5) {
        return new MainViewModelFactory(provider, provider2, provider3, provider4, provider5);
    }

    public static ExpressionPackManager newInstance(Provider<ApiPrefs> provider, Provider<StuckyiApi> provider2, Provider<ExpressionDao> provider3, Provider<UserAgentBuilder> provider4, Provider<ApiProvider> provider5) {
        // Every call builds a new manager and calls get() once on each provider, so the providers
        // decide whether dependencies are shared or fresh.
        ExpressionPackManager expressionPackManager = new ExpressionPackManager();
        MainViewModelInjector.injectLocalStore(expressionPackManager, provider.get());
        MainViewModelInjector.injectApi(expressionPackManager, provider2.get());
        MainViewModelInjector.injectDatabase(expressionPackManager, provider3.get());
        MainViewModelInjector.injectPreferences(expressionPackManager, provider4.get());
        MainViewModelInjector.injectNetwork(expressionPackManager, provider5.get());
        // This call is kept after the five injections so the manager is complete when it is
        // initialised.
        MainViewModelInjector.initialize(expressionPackManager);
        return expressionPackManager;
    }

    @Override
    public ExpressionPackManager get() {
        // Passes the stored providers themselves, not their values; newInstance resolves them.
        return newInstance(this.localStoreProvider, this.apiProvider, this.databaseProvider, this.preferencesProvider, this.networkProvider);
    }
}
