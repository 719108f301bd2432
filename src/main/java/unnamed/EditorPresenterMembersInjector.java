/*
 * Copies fourteen dependencies into fields of a FavoriteProjectFragment. The constructor, or
 * create, stores one javax.inject Provider per field. injectMembers then calls get() on each
 * provider in turn and hands the result to a public static setter, which assigns a single fragment
 * field. The setters can also be called directly to set one field without any provider. Nothing is
 * cached here, so whether two injections share an object depends only on how each provider was
 * bound.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager;
import unnamed.SchemeDispatcher;
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

public final class EditorPresenterMembersInjector implements MembersInjector<FavoriteProjectFragment> {
  /**
   * Providers are kept instead of values, so objects are obtained when injectMembers runs rather
   * than when the injector is built. Each field is named after the fragment field it feeds:
   * navigatorProvider supplies an AnalyticsDispatcher for fragment.navigator.
   */
  private final Provider<AnalyticsDispatcher> navigatorProvider;
  private final Provider<AudioRepository> audioRepositoryProvider;
  private final Provider<BridgeViewModel> bridgeProvider;
  private final Provider<MediaDownloadManager> contentsDownloadMediatorProvider;
  private final Provider<DimensionConverter> displayHelperProvider;
  private final Provider<TextEditorViewModel> decorationViewModelProvider;
  private final Provider<EffectAdjustViewModel> adjustControllerProvider;
  private final Provider<FavoritePanelViewModel> favoriteStoreProvider;
  private final Provider<FileCachePaths> fileProviderProvider;
  private final Provider<FilterViewModel> viewModelFactoryProvider;
  private final Provider<EditorViewModel2> editViewModelProvider;
  private final Provider<SchemeDispatcher> schemeDispatcherProvider;
  private final Provider<StickerViewModel2> configProviderProvider;
  private final Provider<StickerTrimViewModel> adjustViewModelProvider;

  /**
   * All fourteen parameter types differ, so passing the providers in the wrong order fails to
   * compile instead of wiring a value into the wrong field. No argument is checked for null. A
   * null provider only surfaces when injectMembers calls get() on it.
   */
  public EditorPresenterMembersInjector(Provider<AnalyticsDispatcher> navigatorProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<BridgeViewModel> bridgeProvider, Provider<MediaDownloadManager> contentsDownloadMediatorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<TextEditorViewModel> decorationViewModelProvider, Provider<EffectAdjustViewModel> adjustControllerProvider, Provider<FavoritePanelViewModel> favoriteStoreProvider, Provider<FileCachePaths> fileProviderProvider, Provider<FilterViewModel> viewModelFactoryProvider, Provider<EditorViewModel2> editViewModelProvider, Provider<SchemeDispatcher> schemeDispatcherProvider, Provider<StickerViewModel2> configProviderProvider, Provider<StickerTrimViewModel> adjustViewModelProvider) {
    this.navigatorProvider = navigatorProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.bridgeProvider = bridgeProvider;
    this.contentsDownloadMediatorProvider = contentsDownloadMediatorProvider;
    this.displayHelperProvider = displayHelperProvider;
    this.decorationViewModelProvider = decorationViewModelProvider;
    this.adjustControllerProvider = adjustControllerProvider;
    this.favoriteStoreProvider = favoriteStoreProvider;
    this.fileProviderProvider = fileProviderProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.editViewModelProvider = editViewModelProvider;
    this.schemeDispatcherProvider = schemeDispatcherProvider;
    this.configProviderProvider = configProviderProvider;
    this.adjustViewModelProvider = adjustViewModelProvider;
  }

  @Override
  public void injectMembers(FavoriteProjectFragment instance) {
    // Fields are filled one after another in this fixed order. If a get() call throws, the
    // exception leaves injectMembers at once. Fields set before it keep their new values and later
    // fields keep whatever they held, so the fragment can be left partly injected.
    injectPrimaryModel(instance, navigatorProvider.get());
    injectCoverModel(instance, audioRepositoryProvider.get());
    injectBridge(instance, bridgeProvider.get());
    injectDownloader(instance, contentsDownloadMediatorProvider.get());
    injectTimer(instance, displayHelperProvider.get());
    injectViewModel(instance, decorationViewModelProvider.get());
    injectEffectAdjuster(instance, adjustControllerProvider.get());
    injectSession(instance, favoriteStoreProvider.get());
    injectMediaSource(instance, fileProviderProvider.get());
    injectTracker(instance, viewModelFactoryProvider.get());
    injectMenuViewModel(instance, editViewModelProvider.get());
    injectScheme(instance, schemeDispatcherProvider.get());
    injectNavigator(instance, configProviderProvider.get());
    injectUiViewModel(instance, adjustViewModelProvider.get());
  }

  /**
   * Builds a new injector on every call, with the same argument order as the constructor, and adds
   * no checks or caching.
   */
  public static EditorPresenterMembersInjector create(Provider<AnalyticsDispatcher> navigatorProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<BridgeViewModel> bridgeProvider, Provider<MediaDownloadManager> contentsDownloadMediatorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<TextEditorViewModel> decorationViewModelProvider, Provider<EffectAdjustViewModel> adjustControllerProvider, Provider<FavoritePanelViewModel> favoriteStoreProvider, Provider<FileCachePaths> fileProviderProvider, Provider<FilterViewModel> viewModelFactoryProvider, Provider<EditorViewModel2> editViewModelProvider, Provider<SchemeDispatcher> schemeDispatcherProvider, Provider<StickerViewModel2> configProviderProvider, Provider<StickerTrimViewModel> adjustViewModelProvider) {
    return new EditorPresenterMembersInjector(navigatorProvider, audioRepositoryProvider, bridgeProvider, contentsDownloadMediatorProvider, displayHelperProvider, decorationViewModelProvider, adjustControllerProvider, favoriteStoreProvider, fileProviderProvider, viewModelFactoryProvider, editViewModelProvider, schemeDispatcherProvider, configProviderProvider, adjustViewModelProvider);
  }

  
  /**
   * Each setter in this class writes its argument straight into a fragment field with no null
   * check. A null is stored as given, and a second call replaces the earlier value. The setter
   * names do not follow the fields; this one fills navigator.
   */
  public static void injectPrimaryModel(FavoriteProjectFragment fragment, AnalyticsDispatcher navigator) {
    fragment.navigator = navigator;
  }
  
  public static void injectCoverModel(FavoriteProjectFragment fragment, AudioRepository audioRepository) {
    fragment.audioRepository = audioRepository;
  }
  
  public static void injectBridge(FavoriteProjectFragment fragment, BridgeViewModel bridge) {
    fragment.bridge = bridge;
  }
  
  public static void injectDownloader(FavoriteProjectFragment fragment, MediaDownloadManager contentsDownloadMediator) {
    fragment.contentsDownloadMediator = contentsDownloadMediator;
  }
  
  public static void injectTimer(FavoriteProjectFragment fragment, DimensionConverter displayHelper) {
    fragment.displayHelper = displayHelper;
  }
  
  public static void injectViewModel(FavoriteProjectFragment fragment, TextEditorViewModel decorationViewModel) {
    fragment.decorationViewModel = decorationViewModel;
  }
  
  public static void injectEffectAdjuster(FavoriteProjectFragment fragment, EffectAdjustViewModel adjustController) {
    fragment.adjustController = adjustController;
  }
  
  /**
   * The parameter is a FavoritePanelViewModel and is stored in favoriteStore. Dagger picks the binding by
   * type, not by name.
   */
  public static void injectSession(FavoriteProjectFragment fragment, FavoritePanelViewModel favoriteStore) {
    fragment.favoriteStore = favoriteStore;
  }
  
  public static void injectMediaSource(FavoriteProjectFragment fragment, FileCachePaths fileProvider) {
    fragment.fileProvider = fileProvider;
  }
  
  /**
   * The fragment field viewModelFactory receives a FilterViewModel instance here, picked by type
   * from viewModelFactoryProvider.
   */
  public static void injectTracker(FavoriteProjectFragment fragment, FilterViewModel viewModelFactory) {
    fragment.viewModelFactory = viewModelFactory;
  }
  
  public static void injectMenuViewModel(FavoriteProjectFragment fragment, EditorViewModel2 editViewModel) {
    fragment.editViewModel = editViewModel;
  }
  
  public static void injectScheme(FavoriteProjectFragment fragment, SchemeDispatcher schemeDispatcher) {
    fragment.schemeDispatcher = schemeDispatcher;
  }
  
  /**
   * This setter fills configProvider with a StickerViewModel2. The fragment's navigator field is
   * written by injectPrimaryModel, not here.
   */
  public static void injectNavigator(FavoriteProjectFragment fragment, StickerViewModel2 configProvider) {
    fragment.configProvider = configProvider;
  }
  
  /**
   * Last in the injectMembers sequence, so it runs only after the thirteen earlier provider calls
   * have all returned.
   */
  public static void injectUiViewModel(FavoriteProjectFragment fragment, StickerTrimViewModel adjustViewModel) {
    fragment.adjustViewModel = adjustViewModel;
  }
}
