/*
 * Fills four fields of a SegmentationEditFragment that already exists: the shared
 * EditorViewModel2, a Glide RequestManager, a SegmentationViewModel and a TemplateEditViewModel.
 * injectMembers takes one value from each provider, in constructor order, and hands it to a
 * matching static setter. Each setter writes the fragment's field directly, so those fields must
 * be visible from this package. The public static setters can also set a single field on their
 * own, without the providers.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

public final class SegmentationFragmentMembersInjector implements MembersInjector<SegmentationEditFragment> {
  private final Provider<EditorViewModel2> viewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<SegmentationViewModel> segViewModelProvider;
  private final Provider<TemplateEditViewModel> templateEditProvider;

  public SegmentationFragmentMembersInjector(Provider<EditorViewModel2> viewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<SegmentationViewModel> segViewModelProvider, Provider<TemplateEditViewModel> templateEditProvider) {
    this.viewModelProvider = viewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.segViewModelProvider = segViewModelProvider;
    this.templateEditProvider = templateEditProvider;
  }

  @Override
  public void injectMembers(SegmentationEditFragment instance) {
    // Each provider is read once per injectMembers call, and a second call on the same fragment
    // overwrites all four fields with whatever the providers return at that time.
    injectViewModel(instance, viewModelProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectSegmentationViewModel(instance, segViewModelProvider.get());
    injectTemplateEdit(instance, templateEditProvider.get());
  }

  public static SegmentationFragmentMembersInjector create(Provider<EditorViewModel2> viewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<SegmentationViewModel> segViewModelProvider, Provider<TemplateEditViewModel> templateEditProvider) {
    return new SegmentationFragmentMembersInjector(viewModelProvider, requestManagerProvider, segViewModelProvider, templateEditProvider);
  }

  public static void injectViewModel(SegmentationEditFragment instance, EditorViewModel2 viewModel) {
    // The EditorViewModel2 is stored in the fragment field named mediaViewModel.
    instance.mediaViewModel = viewModel;
  }

  public static void injectRequestManager(SegmentationEditFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectSegmentationViewModel(SegmentationEditFragment instance,
      SegmentationViewModel segViewModel) {
    instance.segViewModel = segViewModel;
  }

  public static void injectTemplateEdit(SegmentationEditFragment instance,
      TemplateEditViewModel templateEdit) {
    instance.templateEditViewModel = templateEdit;
  }
}
