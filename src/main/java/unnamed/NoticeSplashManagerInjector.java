/*
 * Writes each dependency straight into a field of an already built NoticeSplashManager, so those
 * fields must be visible to this package. Nothing here checks for null, and a null argument is
 * stored as it is.
 */
package unnamed;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.NoticePrefs;
import com.quavetia.stuckyi.data.local.SplashDao;

/**
 * Sets the @Inject fields of NoticeSplashManager, one static method a field, as
 * NoticeSplashManagerFactory calls them.
 */
public final class NoticeSplashManagerInjector {
  /**
   * The class holds only static methods, so the private constructor keeps it from being
   * instantiated.
   */
  private NoticeSplashManagerInjector() {
  }

  public static void injectStuckyiApi(NoticeSplashManager instance, StuckyiApi stuckyiApi) {
    instance.stuckyiApi = stuckyiApi;
  }

  public static void injectApiPrefs(NoticeSplashManager instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectNoticePrefs(NoticeSplashManager instance, NoticePrefs noticePrefs) {
    instance.noticePrefs = noticePrefs;
  }

  public static void injectSplashDao(NoticeSplashManager instance, SplashDao splashDao) {
    instance.splashDao = splashDao;
  }

  public static void injectFileCachePaths(NoticeSplashManager instance, FileCachePaths fileCachePaths) {
    // The FileCachePaths is stored in the field internalFileProvider, so the parameter and field
    // names differ here.
    instance.internalFileProvider = fileCachePaths;
  }

  public static void injectDeviceInfo(NoticeSplashManager instance, UserAgentBuilder deviceInfo) {
    // The UserAgentBuilder is stored in the field stuckyiDeviceInfo.
    instance.stuckyiDeviceInfo = deviceInfo;
  }

  public static void injectFileDownloader(NoticeSplashManager instance, FileDownloader fileDownloader) {
    // The FileDownloader is stored in the field zipDownloader.
    instance.zipDownloader = fileDownloader;
  }
}
