/*
 * Fills the dependency fields of an already constructed VoiceChangeRepository for Dagger.
 * injectMembers pulls one value from each of the five providers and assigns it through a matching
 * public static method. Those static methods write the repository's fields directly, so each one
 * can be called on its own to set a single field.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.VoiceChangeDownloader;
import com.quavetia.stuckyi.data.api.VoiceChangeApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.VoiceChangeDao;

import dagger.MembersInjector;

public final class VoiceChangeMembersInjector implements MembersInjector<VoiceChangeRepository> {
  private final Provider<ApiPrefs> localDataStoreProvider;
  private final Provider<UserAgentBuilder> appConfigProvider;
  private final Provider<VoiceChangeApi> voiceChangeApiProvider;
  private final Provider<VoiceChangeDao> localRecordStoreProvider;
  private final Provider<VoiceChangeDownloader> downloaderProvider;

  public VoiceChangeMembersInjector(Provider<ApiPrefs> localDataStoreProvider, Provider<UserAgentBuilder> appConfigProvider, Provider<VoiceChangeApi> voiceChangeApiProvider, Provider<VoiceChangeDao> localRecordStoreProvider, Provider<VoiceChangeDownloader> downloaderProvider) {
    this.localDataStoreProvider = localDataStoreProvider;
    this.appConfigProvider = appConfigProvider;
    this.voiceChangeApiProvider = voiceChangeApiProvider;
    this.localRecordStoreProvider = localRecordStoreProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public void injectMembers(VoiceChangeRepository instance) {
    // Each call to injectMembers calls get again on every provider, in this fixed order, and
    // assigns whatever each provider returns.
    injectLocalDataStore(instance, localDataStoreProvider.get());
    injectAppConfig(instance, appConfigProvider.get());
    injectVoiceChangeApi(instance, voiceChangeApiProvider.get());
    injectLocalRecordStore(instance, localRecordStoreProvider.get());
    injectDownloader(instance, downloaderProvider.get());
  }

  /**
   * Same as the constructor. Every provider must be non-null, because injectMembers calls get on
   * each one.
   */
  public static VoiceChangeMembersInjector create(Provider<ApiPrefs> localDataStoreProvider, Provider<UserAgentBuilder> appConfigProvider, Provider<VoiceChangeApi> voiceChangeApiProvider, Provider<VoiceChangeDao> localRecordStoreProvider, Provider<VoiceChangeDownloader> downloaderProvider) {
    return new VoiceChangeMembersInjector(localDataStoreProvider, appConfigProvider, voiceChangeApiProvider, localRecordStoreProvider, downloaderProvider);
  }

  /**
   * A plain field write with no null check, so passing null leaves the field null on the instance.
   */
  public static void injectLocalDataStore(VoiceChangeRepository instance,
      ApiPrefs localDataStore) {
    instance.localDataStore = localDataStore;
  }

  public static void injectAppConfig(VoiceChangeRepository instance,
      UserAgentBuilder appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectVoiceChangeApi(VoiceChangeRepository instance,
      VoiceChangeApi voiceChangeApi) {
    instance.voiceChangeApi = voiceChangeApi;
  }

  public static void injectLocalRecordStore(VoiceChangeRepository instance,
      VoiceChangeDao localRecordStore) {
    instance.localRecordStore = localRecordStore;
  }

  /**
   * Overwrites any downloader already set, as each inject method does with its own field.
   */
  public static void injectDownloader(VoiceChangeRepository instance,
      VoiceChangeDownloader downloader) {
    instance.downloader = downloader;
  }
}
