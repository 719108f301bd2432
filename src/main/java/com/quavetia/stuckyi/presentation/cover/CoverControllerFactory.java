package com.quavetia.stuckyi.presentation.cover;

import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;

import dagger.internal.Factory;

import unnamed.CoverTemplateRepository;
import unnamed.et5;

/**
 * Builds CoverTemplateViewModel by hand. The Application goes to the constructor, then come the
 * three field writes of CoverControllerInjector, then its init step.
 */
public final class CoverControllerFactory implements Factory<CoverTemplateViewModel> {
    private final et5<Application> applicationProvider;

    private final et5<CoverTemplateRepository> settingsProvider;

    private final et5<ApiPrefs> projectStoreProvider;

    private final et5<TemplateAssetDownloader> templateEditorProvider;

    public CoverControllerFactory(et5<Application> applicationProvider,
            et5<CoverTemplateRepository> settingsProvider,
            et5<ApiPrefs> projectStoreProvider,
            et5<TemplateAssetDownloader> templateEditorProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
        this.projectStoreProvider = projectStoreProvider;
        this.templateEditorProvider = templateEditorProvider;
    }

    @Override
    public CoverTemplateViewModel get() {
        // Passes the et5 fields themselves, so get() runs inside provideInstance. Every call
        // builds a new CoverTemplateViewModel.
        return provideInstance(applicationProvider, settingsProvider, projectStoreProvider, templateEditorProvider);
    }

    public static CoverControllerFactory create(et5<Application> applicationProvider,
            et5<CoverTemplateRepository> settingsProvider,
            et5<ApiPrefs> projectStoreProvider,
            et5<TemplateAssetDownloader> templateEditorProvider) {
        return new CoverControllerFactory(applicationProvider, settingsProvider, projectStoreProvider, templateEditorProvider);
    }

    public static CoverTemplateViewModel provideInstance(et5<Application> applicationProvider,
            et5<CoverTemplateRepository> settingsProvider,
            et5<ApiPrefs> projectStoreProvider,
            et5<TemplateAssetDownloader> templateEditorProvider) {
        // Only the Application reaches the constructor, so the repository, prefs and downloader
        // are not yet set while it runs.
        CoverTemplateViewModel instance = new CoverTemplateViewModel(applicationProvider.get());
        CoverControllerInjector.injectSettings(instance, settingsProvider.get());
        CoverControllerInjector.injectLocalMediaStore(instance, projectStoreProvider.get());
        CoverControllerInjector.injectTemplateEditor(instance, templateEditorProvider.get());
        // Must stay after the three writes so loadCoverTemplates never runs with an unset field.
        // Keep this in step with CoverControllerInjector.injectMembers.
        CoverControllerInjector.invokeInit(instance);
        return instance;
    }
}
