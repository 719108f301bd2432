package unnamed;

import com.quavetia.stuckyi.analytics.artis.ArtisExecutorContainer;

import dagger.MembersInjector;

/**
 * Both methods assign fields directly, so those fields must stay non-private and reachable from
 * this package. Null is stored without a check.
 */
public final class ArtisAwareFragmentInjector implements MembersInjector<AnalyticsDispatcher> {
    public static void injectArtisExecutorContainer(AnalyticsDispatcher analyticsDispatcher, ArtisExecutorContainer artisExecutorContainer) {
        analyticsDispatcher.artisExecutorContainer = artisExecutorContainer;
    }

    public static void injectTalkingDataExecutorContainer(AnalyticsDispatcher analyticsDispatcher, TalkingDataExecutorContainer talkingDataExecutorContainer) {
        analyticsDispatcher.talkingDataExecutorContainer = talkingDataExecutorContainer;
    }
}
