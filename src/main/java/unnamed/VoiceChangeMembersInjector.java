package unnamed;

import com.quavetia.stuckyi.common.downloader.VoiceChangeDownloader;
import com.quavetia.stuckyi.data.api.VoiceChangeApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.VoiceChangeDao;

import dagger.MembersInjector;

/**
 * Static setters that each assign one field of the repository directly. There is no null check, so
 * a null argument is stored as given.
 */
public final class VoiceChangeMembersInjector implements MembersInjector<VoiceChangeRepository> {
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

  public static void injectDownloader(VoiceChangeRepository instance,
      VoiceChangeDownloader downloader) {
    instance.downloader = downloader;
  }
}
