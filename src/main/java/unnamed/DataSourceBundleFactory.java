/*
 * Builds BasicInfoRepository instances for Dagger. The five providers captured at construction are
 * read on each get. newInstance creates the repository and passes it one value from each provider
 * through ExtractInjector. It then calls ExtractInjector.injectInit last, so that call receives an
 * instance with every dependency already passed in.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.TooltipPreferences;

import dagger.internal.Factory;

public final class DataSourceBundleFactory implements Factory<BasicInfoRepository> {
  private final Provider<ApiPrefs> localDataStoreProvider;

  private final Provider<TooltipPreferences> localCacheStoreProvider;

  private final Provider<StuckyiApi> apiProvider;

  private final Provider<CommonPrefs> voiceStoreProvider;

  private final Provider<UserAgentBuilder> appConfigProvider;

  public DataSourceBundleFactory(Provider<ApiPrefs> localDataStoreProvider,
      Provider<TooltipPreferences> localCacheStoreProvider, Provider<StuckyiApi> apiProvider,
      Provider<CommonPrefs> voiceStoreProvider, Provider<UserAgentBuilder> appConfigProvider) {
    this.localDataStoreProvider = localDataStoreProvider;
    this.localCacheStoreProvider = localCacheStoreProvider;
    this.apiProvider = apiProvider;
    this.voiceStoreProvider = voiceStoreProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public BasicInfoRepository get() {
    // Every call builds a new repository and calls get on each provider again, because the factory
    // itself keeps no instance.
    return newInstance(localDataStoreProvider, localCacheStoreProvider, apiProvider, voiceStoreProvider, appConfigProvider);
  }

  /**
   * Equivalent to the constructor. Every provider must be non-null, because newInstance calls get
   * on each of them.
   */
  public static DataSourceBundleFactory create(Provider<ApiPrefs> localDataStoreProvider,
      Provider<TooltipPreferences> localCacheStoreProvider, Provider<StuckyiApi> apiProvider,
      Provider<CommonPrefs> voiceStoreProvider, Provider<UserAgentBuilder> appConfigProvider) {
    return new DataSourceBundleFactory(localDataStoreProvider, localCacheStoreProvider, apiProvider, voiceStoreProvider, appConfigProvider);
  }

  public static BasicInfoRepository newInstance(Provider<ApiPrefs> localDataStoreProvider,
      Provider<TooltipPreferences> localCacheStoreProvider, Provider<StuckyiApi> apiProvider,
      Provider<CommonPrefs> voiceStoreProvider, Provider<UserAgentBuilder> appConfigProvider) {
    // Dependencies are passed in a fixed order, ApiPrefs first and UserAgentBuilder last, before
    // the final injectInit call. Moving injectInit earlier would hand it a half-filled instance.
    BasicInfoRepository instance = new BasicInfoRepository();
    ExtractInjector.injectApiPrefs(instance, localDataStoreProvider.get());
    ExtractInjector.injectTooltipPreferences(instance, localCacheStoreProvider.get());
    ExtractInjector.injectStuckyiApi(instance, apiProvider.get());
    ExtractInjector.injectCommonPrefs(instance, voiceStoreProvider.get());
    ExtractInjector.injectUserAgentBuilder(instance, appConfigProvider.get());
    ExtractInjector.injectInit(instance);
    return instance;
  }
}
