/*
 * Supplies an ErrorLogger to Dagger from a FileCachePaths provider and an AnalyticsDispatcher
 * provider. get() routes through provideFromProviders, which resolves both providers at call time,
 * cache paths first, and passes the values to AppProvidesModule.provideErrorLogger.
 * provideErrorLogger turns a null result into a NullPointerException. No logger is cached, so
 * every get() builds through the module again.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.monitor.ErrorLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ErrorLoggerFactory implements Factory<ErrorLogger> {
  private final Provider<FileCachePaths> mediaProvider;

  private final Provider<AnalyticsDispatcher> environmentProvider;

  public ErrorLoggerFactory(
      Provider<FileCachePaths> mediaProvider,
      Provider<AnalyticsDispatcher> environmentProvider) {
    this.mediaProvider = mediaProvider;
    this.environmentProvider = environmentProvider;
  }

  @Override
  public ErrorLogger get() {
    return provideFromProviders(mediaProvider, environmentProvider);
  }

  public static ErrorLoggerFactory create(
      Provider<FileCachePaths> mediaProvider,
      Provider<AnalyticsDispatcher> environmentProvider) {
    return new ErrorLoggerFactory(mediaProvider, environmentProvider);
  }

  /** Static provision method to get a {@link ErrorLogger} from {@link #get}. */
  public static ErrorLogger provideFromProviders(
      Provider<FileCachePaths> mediaProvider,
      Provider<AnalyticsDispatcher> environmentProvider) {
    return provideErrorLogger(mediaProvider.get(), environmentProvider.get());
  }

  /**
   * Can be called with already resolved values, bypassing the providers; the null check still
   * applies.
   */
  public static ErrorLogger provideErrorLogger(FileCachePaths media, AnalyticsDispatcher environment) {
    return Preconditions.checkNotNull(
        AppProvidesModule.provideErrorLogger(media, environment), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
