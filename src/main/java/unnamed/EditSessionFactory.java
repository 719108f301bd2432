/*
 * Builds a StoreRepository in two phases: five providers supply the constructor arguments, then
 * five more values are set one by one through StoreRepositoryMembersInjector. A final
 * injectAndInitialize call runs on the fully populated instance. create wraps the ten providers in
 * a factory whose get delegates to newInstance, which callers can also use directly with the same
 * providers.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.api.StuckyiApi;

import dagger.internal.Factory;

/**
 * Dagger factory for StoreRepository. It holds providers rather than values, so every get() builds
 * a new StoreRepository and asks each provider again. Whether dependencies are shared between
 * instances depends on how each provider is scoped.
 */
public final class EditSessionFactory implements Factory<StoreRepository> {
    /**
     * Each provider is tied to its StoreRepository slot by position in newInstance, not by field
     * name, e.g. projectDao supplies the StoreLinkDao passed to injectStoreDao.
     */
    private final Provider<StickerRepository> editorRepository;
    private final Provider<FilterRepository> templateRepository;
    private final Provider<AudioRepository> sessionManager;
    private final Provider<BridgeRepository> assetProvider;
    private final Provider<StoreFavoriteManager> preferenceStore;
    private final Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> projectDao;
    private final Provider<com.quavetia.stuckyi.data.local.ApiPrefs> mediaDao;
    private final Provider<com.quavetia.stuckyi.data.local.DebugSettings> draftDao;
    private final Provider<StuckyiApi> stuckyiApi;
    private final Provider<UserAgentBuilder> apiClient;

    /**
     * Only stores the providers; nothing is resolved until get or newInstance runs.
     */
    public EditSessionFactory(Provider<StickerRepository> editorRepository, Provider<FilterRepository> templateRepository, Provider<AudioRepository> sessionManager, Provider<BridgeRepository> assetProvider, Provider<StoreFavoriteManager> preferenceStore, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> projectDao, Provider<com.quavetia.stuckyi.data.local.ApiPrefs> mediaDao, Provider<com.quavetia.stuckyi.data.local.DebugSettings> draftDao, Provider<StuckyiApi> stuckyiApi, Provider<UserAgentBuilder> apiClient) {
        this.editorRepository = editorRepository;
        this.templateRepository = templateRepository;
        this.sessionManager = sessionManager;
        this.assetProvider = assetProvider;
        this.preferenceStore = preferenceStore;
        this.projectDao = projectDao;
        this.mediaDao = mediaDao;
        this.draftDao = draftDao;
        this.stuckyiApi = stuckyiApi;
        this.apiClient = apiClient;
    }

    public static EditSessionFactory create(Provider<StickerRepository> editorRepository, Provider<FilterRepository> templateRepository, Provider<AudioRepository> sessionManager, Provider<BridgeRepository> assetProvider, Provider<StoreFavoriteManager> preferenceStore, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> projectDao, Provider<com.quavetia.stuckyi.data.local.ApiPrefs> mediaDao, Provider<com.quavetia.stuckyi.data.local.DebugSettings> draftDao, Provider<StuckyiApi> stuckyiApi, Provider<UserAgentBuilder> apiClient) {
        return new EditSessionFactory(editorRepository, templateRepository, sessionManager, assetProvider, preferenceStore, projectDao, mediaDao, draftDao, stuckyiApi, apiClient);
    }

    public static StoreRepository newInstance(Provider<StickerRepository> editorRepository, Provider<FilterRepository> templateRepository, Provider<AudioRepository> sessionManager, Provider<BridgeRepository> assetProvider, Provider<StoreFavoriteManager> preferenceStore, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> projectDao, Provider<com.quavetia.stuckyi.data.local.ApiPrefs> mediaDao, Provider<com.quavetia.stuckyi.data.local.DebugSettings> draftDao, Provider<StuckyiApi> stuckyiApi, Provider<UserAgentBuilder> apiClient) {
        // Constructor dependencies are resolved first, in argument order; if any provider throws
        // here, no instance is returned.
        StoreRepository instance = new StoreRepository(editorRepository.get(), templateRepository.get(), sessionManager.get(), assetProvider.get(), preferenceStore.get());
        // Each setter runs right after its provider's get, so these five values are resolved in
        // this order.
        StoreRepositoryMembersInjector.injectStoreDao(instance, projectDao.get());
        StoreRepositoryMembersInjector.injectApiPrefs(instance, mediaDao.get());
        StoreRepositoryMembersInjector.injectDataStore(instance, draftDao.get());
        StoreRepositoryMembersInjector.injectApi(instance, stuckyiApi.get());
        StoreRepositoryMembersInjector.injectStuckyiDeviceInfo(instance, apiClient.get());
        // Called after every field is set, so whatever it runs sees the complete instance; it must
        // stay the last step.
        StoreRepositoryMembersInjector.injectAndInitialize(instance);
        return instance;
    }

    @Override
    public StoreRepository get() {
        // Passes the providers themselves rather than values, so resolution happens inside
        // newInstance on each call.
        return newInstance(editorRepository, templateRepository, sessionManager, assetProvider, preferenceStore, projectDao, mediaDao, draftDao, stuckyiApi, apiClient);
    }
}
