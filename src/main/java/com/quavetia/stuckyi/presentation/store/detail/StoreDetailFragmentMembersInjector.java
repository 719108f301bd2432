/*
 * Dagger members injector for StoreItemDetailFragment. It holds four providers, and injectMembers
 * pulls one value from each and writes it into the fragment through the public static setters.
 * Each setter is a plain field assignment with no checks, so a null from a provider is stored as
 * null. Each setter writes a different field, and nothing runs after the four assignments.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentsDownloadMediator;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class StoreDetailFragmentMembersInjector implements MembersInjector<StoreItemDetailFragment> {
    private final Provider<AnalyticsDispatcher> analyticsLoggerProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;
    private final Provider<ContentsDownloadMediator> mediatorProvider;
    private final Provider<StoreDetailViewModel> storeDetailViewModelProvider;

    public StoreDetailFragmentMembersInjector(Provider<AnalyticsDispatcher> analyticsLoggerProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<ContentsDownloadMediator> mediatorProvider, Provider<StoreDetailViewModel> storeDetailViewModelProvider) {
        this.analyticsLoggerProvider = analyticsLoggerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
        this.mediatorProvider = mediatorProvider;
        this.storeDetailViewModelProvider = storeDetailViewModelProvider;
    }

    @Override
    public void injectMembers(StoreItemDetailFragment instance) {
        // One get() per provider per injection; whether that yields a new object or a shared one
        // is decided by the provider's binding.
        injectNavigator(instance, analyticsLoggerProvider.get());
        injectSchemeRouter(instance, schemeRouter2Provider.get());
        injectDownloader(instance, mediatorProvider.get());
        injectPresenter(instance, storeDetailViewModelProvider.get());
    }

    public static StoreDetailFragmentMembersInjector create(Provider<AnalyticsDispatcher> analyticsLoggerProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<ContentsDownloadMediator> mediatorProvider, Provider<StoreDetailViewModel> storeDetailViewModelProvider) {
        return new StoreDetailFragmentMembersInjector(analyticsLoggerProvider, schemeRouter2Provider, mediatorProvider, storeDetailViewModelProvider);
    }

    /**
     * Stores the AnalyticsDispatcher into analyticsExecutor.
     */
    public static void injectNavigator(StoreItemDetailFragment storeDetailFragment, AnalyticsDispatcher analyticsLogger) {
        storeDetailFragment.analyticsExecutor = analyticsLogger;
    }

    /**
     * Writes the SchemeRouter2 into the fragment's schemeDispatcher field.
     */
    public static void injectSchemeRouter(StoreItemDetailFragment storeDetailFragment, SchemeRouter2 schemeRouter2) {
        storeDetailFragment.schemeDispatcher = schemeRouter2;
    }

    /**
     * Fills contentsDownloadMediator; injectMembers calls this third, after the router.
     */
    public static void injectDownloader(StoreItemDetailFragment storeDetailFragment, ContentsDownloadMediator mediator) {
        storeDetailFragment.contentsDownloadMediator = mediator;
    }

    /**
     * Assigns the view model last; the fragment keeps whatever instance the provider returned.
     */
    public static void injectPresenter(StoreItemDetailFragment storeDetailFragment, StoreDetailViewModel storeDetailViewModel) {
        storeDetailFragment.storeItemDetailViewModel = storeDetailViewModel;
    }
}
