package unnamed;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.StyleInfoStore;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;

import dagger.MembersInjector;

/**
 * Static setters that each write one EditorFragment field directly, so those fields must stay
 * visible to this package. Parameter names do not follow the types; match by type.
 */
public final class EditorMembersInjector implements MembersInjector<EditorFragment> {
    public static void injectSettings(EditorFragment instance,
            ApiPrefs settings) {
        instance.apiPrefs = settings;
    }

    public static void injectLocalStore(EditorFragment instance,
            CommonPrefs localStore) {
        instance.commonPrefs = localStore;
    }

    public static void injectRepository(EditorFragment instance, DebugSettings repository) {
        instance.debugSettings = repository;
    }

    public static void injectDownloader(EditorFragment instance,
            ContentDownloader downloader) {
        instance.contentDownloader = downloader;
    }

    public static void injectApi(EditorFragment instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    /**
     * The parameter named preferences carries a UserAgentBuilder.
     */
    public static void injectPreferences(EditorFragment instance, UserAgentBuilder preferences) {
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
