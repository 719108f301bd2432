/*
 * Assigns a TemplateEditViewModel to the templateEditViewModel field of a
 * ShareChooserDialogFragment. injectMembers reads the provider once per call and routes the value
 * through the static setter. The setter can also be called directly with a ready instance;
 * repeated calls overwrite the field and a null argument is stored as null.
 */
package com.quavetia.stuckyi.presentation.share;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;

import dagger.MembersInjector;

public final class ShareEditorInjector implements MembersInjector<ShareChooserDialogFragment> {
  private final Provider<TemplateEditViewModel> templateEditViewModelProvider;

  public ShareEditorInjector(Provider<TemplateEditViewModel> templateEditViewModelProvider) {
    this.templateEditViewModelProvider = templateEditViewModelProvider;
  }

  @Override
  public void injectMembers(ShareChooserDialogFragment instance) {
    injectTemplateEditViewModel(instance, templateEditViewModelProvider.get());
  }

  public static ShareEditorInjector create(Provider<TemplateEditViewModel> templateEditViewModelProvider) {
    return new ShareEditorInjector(templateEditViewModelProvider);
  }

  public static void injectTemplateEditViewModel(ShareChooserDialogFragment instance,
      TemplateEditViewModel templateEditViewModel) {
    instance.templateEditViewModel = templateEditViewModel;
  }
}
