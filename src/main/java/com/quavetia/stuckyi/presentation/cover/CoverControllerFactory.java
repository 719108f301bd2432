/*
 * Creates a CoverTemplateViewModel from the Application and sets coverTemplateRepository, apiPrefs
 * and templateStickerDownloader through CoverControllerInjector's static setters. It then calls
 * loadCoverTemplates and returns the view model. The steps and their order match
 * CoverControllerInjector.injectMembers. Nothing is cached: each get() builds a new view model and
 * asks every Provider again.
 */
package com.quavetia.stuckyi.presentation.cover;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;

import dagger.internal.Factory;

import unnamed.CoverTemplateRepository;

public final class CoverControllerFactory implements Factory<CoverTemplateViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<CoverTemplateRepository> settingsProvider;

    private final Provider<ApiPrefs> projectStoreProvider;

    private final Provider<TemplateAssetDownloader> templateEditorProvider;

    /**
     * settingsProvider carries the CoverTemplateRepository, projectStoreProvider the ApiPrefs and
     * templateEditorProvider the TemplateAssetDownloader. All three stay unresolved until get()
     * runs.
     */
    public CoverControllerFactory(Provider<Application> applicationProvider,
            Provider<CoverTemplateRepository> settingsProvider,
            Provider<ApiPrefs> projectStoreProvider,
            Provider<TemplateAssetDownloader> templateEditorProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
        this.projectStoreProvider = projectStoreProvider;
        this.templateEditorProvider = templateEditorProvider;
    }

    @Override
    public CoverTemplateViewModel get() {
        // Passes the Provider fields themselves, so get() runs inside provideInstance. Every call
        // builds a new CoverTemplateViewModel.
        return provideInstance(applicationProvider, settingsProvider, projectStoreProvider, templateEditorProvider);
    }

    public static CoverControllerFactory create(Provider<Application> applicationProvider,
            Provider<CoverTemplateRepository> settingsProvider,
            Provider<ApiPrefs> projectStoreProvider,
            Provider<TemplateAssetDownloader> templateEditorProvider) {
        return new CoverControllerFactory(applicationProvider, settingsProvider, projectStoreProvider, templateEditorProvider);
    }

    /**
     * The Application is resolved first for the constructor, then the three fields, and
     * loadCoverTemplates runs last with all of them set. If any get() throws, no view model is
     * returned.
     */
    public static CoverTemplateViewModel provideInstance(Provider<Application> applicationProvider,
            Provider<CoverTemplateRepository> settingsProvider,
            Provider<ApiPrefs> projectStoreProvider,
            Provider<TemplateAssetDownloader> templateEditorProvider) {
        CoverTemplateViewModel instance = new CoverTemplateViewModel(applicationProvider.get());
        CoverControllerInjector.injectSettings(instance, settingsProvider.get());
        CoverControllerInjector.injectLocalMediaStore(instance, projectStoreProvider.get());
        CoverControllerInjector.injectTemplateEditor(instance, templateEditorProvider.get());
        CoverControllerInjector.invokeInit(instance);
        return instance;
    }
}
