package com.quavetia.stuckyi.presentation.editor.segmentation;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

/**
 * Static field setters for SegmentationEditFragment. None checks for null and each only assigns,
 * so the order of calls does not matter.
 */
public final class SegmentationFragmentMembersInjector implements MembersInjector<SegmentationEditFragment> {
  public static void injectViewModel(SegmentationEditFragment instance, EditorViewModel2 viewModel) {
    // The EditorViewModel2 is stored in mediaViewModel, not in a field named after its type.
    instance.mediaViewModel = viewModel;
  }

  public static void injectRequestManager(SegmentationEditFragment instance,
      k requestManager) {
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
