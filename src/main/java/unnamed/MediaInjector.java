package unnamed;

import com.quavetia.stuckyi.data.local.NoticePrefs;

/**
 * Sets the @Inject fields of ProjectNoticeManager, one static method a field,
 * as LocalDataFactory calls them.
 */
public final class MediaInjector {
  private MediaInjector() {
  }

  public static void injectNoticePrefs(ProjectNoticeManager instance, NoticePrefs noticePrefs) {
    instance.noticePrefs = noticePrefs;
  }

  public static void injectInit(ProjectNoticeManager instance) {
    instance.loadProjectOrderIndexes();
  }
}
