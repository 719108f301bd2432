package com.quavetia.stuckyi.presentation.outlink;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.MembersInjector;

public final class OutlinkEditorInjector implements MembersInjector<OutLinkDialogFragment> {
    
    /**
     * The view model is stored in the field as given, with no null check.
     */
    public static void injectEditor(OutLinkDialogFragment outLinkDialogFragment, TemplateEditViewModel templateEditViewModel) {
        outLinkDialogFragment.viewModel = templateEditViewModel;
    }
}
