/*
 * Dagger factory that builds a NoticeSplashManager by injecting its dependencies after
 * construction rather than passing them as constructor arguments. It stores seven providers, and
 * get forwards them to createInstance. createInstance creates the object with its no-argument
 * constructor, then passes one value from each provider to the matching
 * NoticeSplashManagerInjector method. No instance is cached here, so each get call yields a new
 * manager and asks every provider once.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.NoticePrefs;
import com.quavetia.stuckyi.data.local.SplashDao;

import dagger.internal.Factory;

public final class NoticeSplashManagerFactory implements Factory<NoticeSplashManager> {
  private final Provider<StuckyiApi> stuckyiApi;

  private final Provider<ApiPrefs> apiPrefs;

  private final Provider<NoticePrefs> noticePrefs;

  private final Provider<SplashDao> splashDao;

  private final Provider<FileCachePaths> fileCachePaths;

  private final Provider<UserAgentBuilder> deviceInfo;

  private final Provider<FileDownloader> fdl;

  public NoticeSplashManagerFactory(Provider<StuckyiApi> stuckyiApi,
      Provider<ApiPrefs> apiPrefs, Provider<NoticePrefs> noticePrefs, Provider<SplashDao> splashDao,
      Provider<FileCachePaths> fileCachePaths, Provider<UserAgentBuilder> deviceInfo,
      Provider<FileDownloader> fdl) {
    this.stuckyiApi = stuckyiApi;
    this.apiPrefs = apiPrefs;
    this.noticePrefs = noticePrefs;
    this.splashDao = splashDao;
    this.fileCachePaths = fileCachePaths;
    this.deviceInfo = deviceInfo;
    this.fdl = fdl;
  }

  public static NoticeSplashManagerFactory create(Provider<StuckyiApi> stuckyiApi,
      Provider<ApiPrefs> apiPrefs, Provider<NoticePrefs> noticePrefs, Provider<SplashDao> splashDao,
      Provider<FileCachePaths> fileCachePaths, Provider<UserAgentBuilder> deviceInfo,
      Provider<FileDownloader> fdl) {
    return new NoticeSplashManagerFactory(stuckyiApi, apiPrefs, noticePrefs, splashDao, fileCachePaths, deviceInfo, fdl);
  }

  public static NoticeSplashManager createInstance(Provider<StuckyiApi> stuckyiApi,
      Provider<ApiPrefs> apiPrefs, Provider<NoticePrefs> noticePrefs, Provider<SplashDao> splashDao,
      Provider<FileCachePaths> fileCachePaths, Provider<UserAgentBuilder> deviceInfo,
      Provider<FileDownloader> fdl) {
    // The manager exists before any dependency is set, so its constructor cannot rely on injected
    // values. They are all in place only once the seven inject calls below have run.
    NoticeSplashManager instance = new NoticeSplashManager();
    // Providers are asked in this fixed order. If one throws, the build stops, later providers are
    // never asked, and the partly filled instance is never returned.
    NoticeSplashManagerInjector.injectStuckyiApi(instance, stuckyiApi.get());
    NoticeSplashManagerInjector.injectApiPrefs(instance, apiPrefs.get());
    NoticeSplashManagerInjector.injectNoticePrefs(instance, noticePrefs.get());
    NoticeSplashManagerInjector.injectSplashDao(instance, splashDao.get());
    NoticeSplashManagerInjector.injectFileCachePaths(instance, fileCachePaths.get());
    NoticeSplashManagerInjector.injectDeviceInfo(instance, deviceInfo.get());
    NoticeSplashManagerInjector.injectFileDownloader(instance, fdl.get());
    return instance;
  }

  @Override
  public NoticeSplashManager get() {
    return createInstance(stuckyiApi, apiPrefs, noticePrefs, splashDao, fileCachePaths, deviceInfo, fdl);
  }
}
