/*
 * Builds VoiceChangeRepository instances for Dagger by creating an empty repository and filling
 * five members through VoiceChangeMembersInjector, one value from each provider. get passes the
 * stored providers to newInstance, so each get yields a new repository. Each get also takes a
 * value from every provider in a fixed order: API, prefs, UserAgentBuilder, downloader, then DAO.
 * The constructor and create only store the providers, and nothing is resolved until get runs.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.VoiceChangeDownloader;
import com.quavetia.stuckyi.data.api.VoiceChangeApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.VoiceChangeDao;

import dagger.internal.Factory;

public final class VoiceChangeFactory implements Factory<VoiceChangeRepository> {
  private final Provider<VoiceChangeApi> voiceChangeApiProvider;

  private final Provider<ApiPrefs> localDataProvider;

  /**
   * Supplies the UserAgentBuilder that newInstance passes to injectAppConfig.
   */
  private final Provider<UserAgentBuilder> repositoryProvider;

  private final Provider<VoiceChangeDownloader> downloaderProvider;

  /**
   * Supplies the VoiceChangeDao that injectLocalRecordStore sets as the repository's local record
   * store.
   */
  private final Provider<VoiceChangeDao> localStoreProvider;

  public VoiceChangeFactory(Provider<VoiceChangeApi> voiceChangeApiProvider,
      Provider<ApiPrefs> localDataProvider, Provider<UserAgentBuilder> repositoryProvider,
      Provider<VoiceChangeDownloader> downloaderProvider,
      Provider<VoiceChangeDao> localStoreProvider) {
    this.voiceChangeApiProvider = voiceChangeApiProvider;
    this.localDataProvider = localDataProvider;
    this.repositoryProvider = repositoryProvider;
    this.downloaderProvider = downloaderProvider;
    this.localStoreProvider = localStoreProvider;
  }

  public static VoiceChangeFactory create(Provider<VoiceChangeApi> voiceChangeApiProvider,
      Provider<ApiPrefs> localDataProvider, Provider<UserAgentBuilder> repositoryProvider,
      Provider<VoiceChangeDownloader> downloaderProvider,
      Provider<VoiceChangeDao> localStoreProvider) {
    return new VoiceChangeFactory(voiceChangeApiProvider, localDataProvider, repositoryProvider, downloaderProvider, localStoreProvider);
  }

  public static VoiceChangeRepository newInstance(Provider<VoiceChangeApi> voiceChangeApiProvider,
      Provider<ApiPrefs> localDataProvider, Provider<UserAgentBuilder> repositoryProvider,
      Provider<VoiceChangeDownloader> downloaderProvider,
      Provider<VoiceChangeDao> localStoreProvider) {
    // Built with its no-argument constructor, so its members stay unset until the five injections
    // below have run; nothing should use the instance before this method returns it.
    VoiceChangeRepository instance = new VoiceChangeRepository();
      VoiceChangeMembersInjector.injectVoiceChangeApi(instance, voiceChangeApiProvider.get());
      VoiceChangeMembersInjector.injectLocalDataStore(instance, localDataProvider.get());
      VoiceChangeMembersInjector.injectAppConfig(instance, repositoryProvider.get());
      VoiceChangeMembersInjector.injectDownloader(instance, downloaderProvider.get());
      VoiceChangeMembersInjector.injectLocalRecordStore(instance, localStoreProvider.get());
    return instance;
  }

  @Override
  public VoiceChangeRepository get() {
    return newInstance(voiceChangeApiProvider, localDataProvider, repositoryProvider, downloaderProvider, localStoreProvider
        );
  }
}
