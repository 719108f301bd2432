/*
 * Dagger MembersInjector for FilterEditorFragment. It holds one Provider per injected field.
 * injectMembers asks each provider for an instance and writes it straight into the matching field
 * of the fragment. The static inject methods each do one field write and can also be called on
 * their own. create builds the injector from the same eight providers the constructor takes.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;
import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class FragmentMembersInjector implements MembersInjector<FilterEditorFragment> {
  /**
   * Providers are resolved lazily: nothing is fetched until injectMembers runs, so building the
   * injector creates none of the injected objects.
   */
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<DimensionConverter> displayHelperProvider;
  private final Provider<FilterViewModel> filterViewModelProvider;
  private final Provider<VideoThumbnailCache> frameThumbnailProviderProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<PipTrimViewModel> pipViewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<SchemeRouter2> schemeDispatcherProvider;

  public FragmentMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<FilterViewModel> filterViewModelProvider, Provider<VideoThumbnailCache> frameThumbnailProviderProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.displayHelperProvider = displayHelperProvider;
    this.filterViewModelProvider = filterViewModelProvider;
    this.frameThumbnailProviderProvider = frameThumbnailProviderProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.pipViewModelProvider = pipViewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.schemeDispatcherProvider = schemeDispatcherProvider;
  }

  /**
   * Fields are filled in a fixed order with one get call each. Every call to injectMembers calls
   * get again, so whether the fragment gets a fresh or a shared object depends on each provider's
   * scope.
   */
  @Override
  public void injectMembers(FilterEditorFragment instance) {
    // Each set is independent, so if a provider throws, the fields after it in this order are left
    // as they were.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectDisplayHelper(instance, displayHelperProvider.get());
    injectFilterViewModel(instance, filterViewModelProvider.get());
    injectFrameThumbnailProvider(instance, frameThumbnailProviderProvider.get());
    injectMediaViewModel(instance, mediaViewModelProvider.get());
    injectPipViewModel(instance, pipViewModelProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectSchemeDispatcher(instance, schemeDispatcherProvider.get());
  }

  /**
   * Static factory equivalent to the constructor; it takes the providers in the same order and
   * keeps them without calling any of them.
   */
  public static FragmentMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<FilterViewModel> filterViewModelProvider, Provider<VideoThumbnailCache> frameThumbnailProviderProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider) {
    return new FragmentMembersInjector(analyticsExecutorProvider, displayHelperProvider, filterViewModelProvider, frameThumbnailProviderProvider, mediaViewModelProvider, pipViewModelProvider, requestManagerProvider, schemeDispatcherProvider);
  }

  /**
   * Writes directly to the fragment's field, so that field must be reachable from this package. No
   * null check is made, and whatever the provider returned is stored as is.
   */
  public static void injectAnalyticsExecutor(FilterEditorFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectDisplayHelper(FilterEditorFragment instance,
      DimensionConverter displayHelper) {
    instance.displayHelper = displayHelper;
  }

  public static void injectFilterViewModel(FilterEditorFragment instance,
      FilterViewModel filterViewModel) {
    instance.filterViewModel = filterViewModel;
  }

  public static void injectFrameThumbnailProvider(FilterEditorFragment instance,
      VideoThumbnailCache frameThumbnailProvider) {
    instance.frameThumbnailProvider = frameThumbnailProvider;
  }

  public static void injectMediaViewModel(FilterEditorFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectPipViewModel(FilterEditorFragment instance,
      PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }

  public static void injectRequestManager(FilterEditorFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectSchemeDispatcher(FilterEditorFragment instance,
      SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }
}
