/*
 * Fills four fields of a TemplateMenuFragment: a VideoThumbnailCache, the shared EditorViewModel2,
 * a Glide RequestManager and a TemplateEditorViewModel. injectMembers reads each provider once and
 * passes the value to a static setter that writes the fragment's field directly. The setters are
 * public, so code that already holds a value can set that one field without the providers.
 */
package com.quavetia.stuckyi.presentation.editor.template;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TemplateEditorViewModel;

import dagger.MembersInjector;

public final class TemplateFragmentMembersInjector implements MembersInjector<TemplateMenuFragment> {
  private final Provider<VideoThumbnailCache> codecProvider;
  private final Provider<EditorViewModel2> viewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<TemplateEditorViewModel> editViewModelProvider;

  public TemplateFragmentMembersInjector(Provider<VideoThumbnailCache> codecProvider, Provider<EditorViewModel2> viewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<TemplateEditorViewModel> editViewModelProvider) {
    this.codecProvider = codecProvider;
    this.viewModelProvider = viewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.editViewModelProvider = editViewModelProvider;
  }

  @Override
  public void injectMembers(TemplateMenuFragment instance) {
    // Providers are read in constructor order, and a repeated call overwrites every field with
    // fresh provider results.
    injectCodec(instance, codecProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectEditViewModel(instance, editViewModelProvider.get());
  }

  public static TemplateFragmentMembersInjector create(Provider<VideoThumbnailCache> codecProvider, Provider<EditorViewModel2> viewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<TemplateEditorViewModel> editViewModelProvider) {
    return new TemplateFragmentMembersInjector(codecProvider, viewModelProvider, requestManagerProvider, editViewModelProvider);
  }

  public static void injectCodec(TemplateMenuFragment instance,
      VideoThumbnailCache codec) {
    // The cache is stored in the field frameThumbnailProvider, whose name matches neither the type
    // nor the setter.
    instance.frameThumbnailProvider = codec;
  }

  public static void injectViewModel(TemplateMenuFragment instance, EditorViewModel2 viewModel) {
    instance.mediaViewModel = viewModel;
  }

  public static void injectRequestManager(TemplateMenuFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectEditViewModel(TemplateMenuFragment instance,
      TemplateEditorViewModel editViewModel) {
    // The TemplateEditorViewModel is stored in templateViewModel. This is a different type from
    // the TemplateEditViewModel injected into the segmentation fragment.
    instance.templateViewModel = editViewModel;
  }
}
