package com.quavetia.stuckyi.presentation.share;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.MembersInjector;

/**
 * Stores the TemplateEditViewModel on ShareChooserDialogFragment as given, with no null check.
 */
public final class ShareEditorInjector implements MembersInjector<ShareChooserDialogFragment> {
  public static void injectTemplateEditViewModel(ShareChooserDialogFragment instance,
      TemplateEditViewModel templateEditViewModel) {
    instance.templateEditViewModel = templateEditViewModel;
  }
}
