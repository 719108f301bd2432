/*
 * Dagger factory that builds a new ProjectNoticeManager on each get. It passes the manager one
 * NoticePrefs from the provider, then calls MediaInjector.injectInit.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.NoticePrefs;

import dagger.internal.Factory;

public final class LocalDataFactory implements Factory<ProjectNoticeManager> {
  private final Provider<NoticePrefs> provider;

  public LocalDataFactory(Provider<NoticePrefs> provider) {
    this.provider = provider;
  }

  @Override
  public ProjectNoticeManager get() {
    return newInstance(provider);
  }

  public static LocalDataFactory create(Provider<NoticePrefs> provider) {
    return new LocalDataFactory(provider);
  }

  public static ProjectNoticeManager newInstance(Provider<NoticePrefs> provider) {
    ProjectNoticeManager instance = new ProjectNoticeManager();
    // The NoticePrefs is passed before injectInit, so that call receives a filled instance.
    MediaInjector.injectNoticePrefs(instance, provider.get());
    MediaInjector.injectInit(instance);
    return instance;
  }
}
