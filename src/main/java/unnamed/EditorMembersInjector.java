/*
 * Dagger members injector that fills eight fields of an existing EditorFragment. It keeps one
 * Provider per dependency. injectMembers calls each provider's get once and hands the value to a
 * public static setter that writes the matching fragment field. The provider names don't follow
 * the types they supply: settingsProvider yields ApiPrefs for apiPrefs, preferencesProvider yields
 * UserAgentBuilder for userAgentBuilder, and so on. When rewiring, go by the type, not the name.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.StyleInfoStore;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;

import dagger.MembersInjector;

public final class EditorMembersInjector implements MembersInjector<EditorFragment> {
    /**
     * Each provider is held unresolved; whether get returns a fresh or a shared object depends on
     * how the provider was bound, not on this class.
     */
    private final Provider<ApiPrefs> settingsProvider;
    private final Provider<CommonPrefs> localStoreProvider;
    private final Provider<DebugSettings> repositoryProvider;
    private final Provider<ContentDownloader> downloaderProvider;
    private final Provider<StuckyiApi> apiProvider;
    private final Provider<UserAgentBuilder> preferencesProvider;
    private final Provider<StyleInfoStore> cacheProvider;
    private final Provider<TemplateAssetDownloader> templateEditorProvider;

    /**
     * Only stores the providers; no dependency is created until injectMembers runs.
     */
    public EditorMembersInjector(Provider<ApiPrefs> settingsProvider, Provider<CommonPrefs> localStoreProvider, Provider<DebugSettings> repositoryProvider, Provider<ContentDownloader> downloaderProvider, Provider<StuckyiApi> apiProvider, Provider<UserAgentBuilder> preferencesProvider, Provider<StyleInfoStore> cacheProvider, Provider<TemplateAssetDownloader> templateEditorProvider) {
        this.settingsProvider = settingsProvider;
        this.localStoreProvider = localStoreProvider;
        this.repositoryProvider = repositoryProvider;
        this.downloaderProvider = downloaderProvider;
        this.apiProvider = apiProvider;
        this.preferencesProvider = preferencesProvider;
        this.cacheProvider = cacheProvider;
        this.templateEditorProvider = templateEditorProvider;
    }

    @Override
    public void injectMembers(EditorFragment instance) {
        // Fields are set in a fixed order with one get per provider per call, so injecting the
        // same fragment twice fetches and assigns every dependency again.
        injectSettings(instance, settingsProvider.get());
        injectLocalStore(instance, localStoreProvider.get());
        injectRepository(instance, repositoryProvider.get());
        injectDownloader(instance, downloaderProvider.get());
        injectApi(instance, apiProvider.get());
        injectPreferences(instance, preferencesProvider.get());
        injectCache(instance, cacheProvider.get());
        injectTemplateEditor(instance, templateEditorProvider.get());
    }

    /**
     * Same parameter order as the constructor; each argument is typed, so a provider placed in the
     * wrong slot fails to compile.
     */
    public static EditorMembersInjector create(Provider<ApiPrefs> settingsProvider, Provider<CommonPrefs> localStoreProvider, Provider<DebugSettings> repositoryProvider, Provider<ContentDownloader> downloaderProvider, Provider<StuckyiApi> apiProvider, Provider<UserAgentBuilder> preferencesProvider, Provider<StyleInfoStore> cacheProvider, Provider<TemplateAssetDownloader> templateEditorProvider) {
        return new EditorMembersInjector(settingsProvider, localStoreProvider, repositoryProvider, downloaderProvider, apiProvider, preferencesProvider, cacheProvider, templateEditorProvider);
    }

    /**
     * Each static setter writes one field directly, so a single dependency can be replaced without
     * running the full injection; the target fields must be visible from this package.
     */
    public static void injectSettings(EditorFragment instance,
            ApiPrefs settings) {
        instance.apiPrefs = settings;
    }

    public static void injectLocalStore(EditorFragment instance,
            CommonPrefs localStore) {
        instance.commonPrefs = localStore;
    }

    public static void injectRepository(EditorFragment instance, DebugSettings repository) {
        // DebugSettings goes into debugSettings even though the parameter is named repository.
        instance.debugSettings = repository;
    }

    public static void injectDownloader(EditorFragment instance,
            ContentDownloader downloader) {
        instance.contentDownloader = downloader;
    }

    public static void injectApi(EditorFragment instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    public static void injectPreferences(EditorFragment instance, UserAgentBuilder preferences) {
        // The UserAgentBuilder lands in userAgentBuilder; the parameter name preferences does not
        // describe it.
        instance.userAgentBuilder = preferences;
    }

    public static void injectCache(EditorFragment instance, StyleInfoStore cache) {
        instance.styleInfoStore = cache;
    }

    public static void injectTemplateEditor(EditorFragment instance,
            TemplateAssetDownloader templateEditor) {
        instance.templateAssetDownloader = templateEditor;
    }
}
