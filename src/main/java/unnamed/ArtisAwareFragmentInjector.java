/*
 * Fills the two container fields of an AnalyticsDispatcher from Dagger providers. injectMembers
 * asks the Artis provider first and then the TalkingData provider, once each per call, and hands
 * each value to a static inject method that assigns the dispatcher's field directly. The static
 * methods can also be called on their own with ready values, without going through providers.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.analytics.artis.ArtisExecutorContainer;

import dagger.MembersInjector;

public final class ArtisAwareFragmentInjector implements MembersInjector<AnalyticsDispatcher> {
    private final Provider<ArtisExecutorContainer> artisExecutorContainerProvider;
    private final Provider<TalkingDataExecutorContainer> talkingDataExecutorContainerProvider;

    public ArtisAwareFragmentInjector(Provider<ArtisExecutorContainer> artisExecutorContainerProvider, Provider<TalkingDataExecutorContainer> talkingDataExecutorContainerProvider) {
        this.artisExecutorContainerProvider = artisExecutorContainerProvider;
        this.talkingDataExecutorContainerProvider = talkingDataExecutorContainerProvider;
    }

    @Override
    public void injectMembers(AnalyticsDispatcher instance) {
        // Each call fetches values from the providers again, so whether dispatchers share one
        // container depends on how each provider is scoped.
        injectArtisExecutorContainer(instance, artisExecutorContainerProvider.get());
        injectTalkingDataExecutorContainer(instance, talkingDataExecutorContainerProvider.get());
    }

    public static ArtisAwareFragmentInjector create(Provider<ArtisExecutorContainer> artisExecutorContainerProvider, Provider<TalkingDataExecutorContainer> talkingDataExecutorContainerProvider) {
        return new ArtisAwareFragmentInjector(artisExecutorContainerProvider, talkingDataExecutorContainerProvider);
    }

    /**
     * Writes the field directly, so the field must be reachable from this package.
     */
    public static void injectArtisExecutorContainer(AnalyticsDispatcher analyticsDispatcher, ArtisExecutorContainer artisExecutorContainer) {
        analyticsDispatcher.artisExecutorContainer = artisExecutorContainer;
    }

    public static void injectTalkingDataExecutorContainer(AnalyticsDispatcher analyticsDispatcher, TalkingDataExecutorContainer talkingDataExecutorContainer) {
        analyticsDispatcher.talkingDataExecutorContainer = talkingDataExecutorContainer;
    }
}
