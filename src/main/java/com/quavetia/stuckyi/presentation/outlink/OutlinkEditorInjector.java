/*
 * Assigns a TemplateEditViewModel to an OutLinkDialogFragment: the component creates the injector
 * with one provider, and each injectMembers call takes a value from it and writes it through the
 * static injectEditor.
 */
package com.quavetia.stuckyi.presentation.outlink;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.MembersInjector;

public final class OutlinkEditorInjector implements MembersInjector<OutLinkDialogFragment> {
    private final Provider<TemplateEditViewModel> templateEditViewModelProvider;

    public OutlinkEditorInjector(Provider<TemplateEditViewModel> templateEditViewModelProvider) {
        this.templateEditViewModelProvider = templateEditViewModelProvider;
    }

    @Override
    public void injectMembers(OutLinkDialogFragment instance) {
        // The provider is read at injection time, so each injected dialog gets what it yields
        // then.
        injectEditor(instance, templateEditViewModelProvider.get());
    }

    public static OutlinkEditorInjector create(Provider<TemplateEditViewModel> templateEditViewModelProvider) {
        return new OutlinkEditorInjector(templateEditViewModelProvider);
    }

    
    public static void injectEditor(OutLinkDialogFragment outLinkDialogFragment, TemplateEditViewModel templateEditViewModel) {
        // Stored in the dialog's field named viewModel, which does not match the setter's name.
        outLinkDialogFragment.viewModel = templateEditViewModel;
    }
}
