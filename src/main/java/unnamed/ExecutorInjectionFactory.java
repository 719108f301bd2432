/*
 * Dagger factory that builds an AnalyticsDispatcher on each request. get forwards both providers
 * to newInstance, which constructs the dispatcher and then sets its executor container and tracker
 * through ArtisAwareFragmentInjector, using one value pulled from each provider. create is the
 * static way to obtain the factory itself.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.analytics.artis.ArtisExecutorContainer;

import dagger.internal.Factory;

public final class ExecutorInjectionFactory implements Factory<AnalyticsDispatcher> {
  private final Provider<ArtisExecutorContainer> artisExecutorContainerProvider;

  private final Provider<PageEventHandlers> pageEventHandlersProvider;

  public ExecutorInjectionFactory(
      Provider<ArtisExecutorContainer> artisExecutorContainerProvider,
      Provider<PageEventHandlers> pageEventHandlersProvider) {
    this.artisExecutorContainerProvider = artisExecutorContainerProvider;
    this.pageEventHandlersProvider = pageEventHandlersProvider;
  }

  @Override
  public AnalyticsDispatcher get() {
    // Returns a new dispatcher on every call; this factory keeps no instance between calls.
    return newInstance(artisExecutorContainerProvider, pageEventHandlersProvider);
  }

  public static ExecutorInjectionFactory create(
      Provider<ArtisExecutorContainer> artisExecutorContainerProvider,
      Provider<PageEventHandlers> pageEventHandlersProvider) {
    return new ExecutorInjectionFactory(artisExecutorContainerProvider, pageEventHandlersProvider);
  }

  public static AnalyticsDispatcher newInstance(
      Provider<ArtisExecutorContainer> artisExecutorContainerProvider,
      Provider<PageEventHandlers> pageEventHandlersProvider) {
    // The dispatcher is built with the no-argument constructor first, so both dependencies are
    // only present after the two setter calls below.
    AnalyticsDispatcher instance = new AnalyticsDispatcher();
    ArtisAwareFragmentInjector.setExecutorContainer(instance, artisExecutorContainerProvider.get());
    ArtisAwareFragmentInjector.setTracker(instance, pageEventHandlersProvider.get());
    return instance;
  }
}
