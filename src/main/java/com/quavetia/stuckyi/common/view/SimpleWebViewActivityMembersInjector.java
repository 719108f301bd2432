/*
 * Copies dependencies into a SimpleWebViewActivity's fields. injectMembers takes one
 * AnalyticsDispatcher and one SchemeRouter2 from the providers stored at construction. It then
 * passes them, in that order, to static setters that assign analyticsExecutor and
 * schemeDispatcher. The static setters can also be called on their own with ready objects.
 */
package com.quavetia.stuckyi.common.view;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import javax.inject.Provider;

public final class SimpleWebViewActivityMembersInjector implements MembersInjector<SimpleWebViewActivity> {
    private final Provider<AnalyticsDispatcher> trackerProvider;

    private final Provider<SchemeRouter2> schemeRouterProvider;

    public SimpleWebViewActivityMembersInjector(Provider<AnalyticsDispatcher> trackerProvider,
                                                Provider<SchemeRouter2> schemeRouterProvider) {
        this.trackerProvider = trackerProvider;
        this.schemeRouterProvider = schemeRouterProvider;
    }

    @Override
    public void injectMembers(SimpleWebViewActivity instance) {
        // Each call asks both providers again, so injecting twice runs get() twice on each.
        injectTracker(instance, trackerProvider.get());
        injectSchemeRouter(instance, schemeRouterProvider.get());
    }

    public static void injectTracker(SimpleWebViewActivity instance,
                                     AnalyticsDispatcher tracker) {
        // A plain field write with no check, so a null tracker is stored as null.
        instance.analyticsExecutor = tracker;
    }

    public static void injectSchemeRouter(SimpleWebViewActivity instance,
                                          SchemeRouter2 schemeDispatcher) {
        instance.schemeDispatcher = schemeDispatcher;
    }
}
