/*
 * Writes three fields of an existing CoverTemplateViewModel and then calls loadCoverTemplates.
 * CoverControllerFactory uses the same static setters and invokeInit when it builds a new view
 * model.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;

import dagger.MembersInjector;

import unnamed.CoverTemplateRepository;

public final class CoverControllerInjector implements MembersInjector<CoverTemplateViewModel> {
    public CoverControllerInjector(Provider<CoverTemplateRepository> settingsProvider,
            Provider<ApiPrefs> projectStoreProvider,
            Provider<TemplateAssetDownloader> templateEditorProvider) {
        this.settingsProvider = settingsProvider;
        this.projectStoreProvider = projectStoreProvider;
        this.templateEditorProvider = templateEditorProvider;
    }

    @Override
    public void injectMembers(CoverTemplateViewModel instance) {
        injectSettings(instance, settingsProvider.get());
        injectLocalMediaStore(instance, projectStoreProvider.get());
        injectTemplateEditor(instance, templateEditorProvider.get());
        invokeInit(instance);
    }

    public static void injectSettings(CoverTemplateViewModel instance,
            CoverTemplateRepository settingsProvider) {
        instance.coverTemplateRepository = settingsProvider;
    }

    public static void injectLocalMediaStore(CoverTemplateViewModel instance,
            ApiPrefs projectStoreProvider) {
        instance.apiPrefs = projectStoreProvider;
    }

    public static void injectTemplateEditor(CoverTemplateViewModel instance,
            TemplateAssetDownloader templateEditorProvider) {
        instance.templateStickerDownloader = templateEditorProvider;
    }

    /**
     * Both callers run this after the three setters, so loadCoverTemplates starts with the
     * repository, ApiPrefs and downloader in place. A new field has to be set before this call in
     * both places.
     */
    public static void invokeInit(CoverTemplateViewModel instance) {
        instance.loadCoverTemplates();
    }

    private final Provider<CoverTemplateRepository> settingsProvider;

    private final Provider<ApiPrefs> projectStoreProvider;

    private final Provider<TemplateAssetDownloader> templateEditorProvider;
}
