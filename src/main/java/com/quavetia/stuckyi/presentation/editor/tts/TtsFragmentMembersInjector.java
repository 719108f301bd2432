package com.quavetia.stuckyi.presentation.editor.tts;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaveformCache;

/**
 * Sets nine TtsEditorFragment fields. Each method writes exactly one field. Go by the assignment,
 * not the method name, to see which one. Nothing is null-checked.
 */
public final class TtsFragmentMembersInjector implements MembersInjector<TtsEditorFragment> {
  public static void injectManager(TtsEditorFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  /**
   * The WaveformCache argument is stored in the field named eventLogger.
   */
  public static void injectLoader(TtsEditorFragment instance, WaveformCache eventLogger) {
    instance.eventLogger = eventLogger;
  }

  public static void injectPlaybackViewModel(TtsEditorFragment instance,
      TextEditorViewModel editorTextViewModel) {
    instance.editorTextViewModel = editorTextViewModel;
  }

  public static void injectCodecSession(TtsEditorFragment instance,
      VideoThumbnailCache mediaCodecFactory) {
    instance.mediaCodecFactory = mediaCodecFactory;
  }

  public static void injectEditViewModel(TtsEditorFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  /**
   * The argument is stored in requestManager.
   */
  public static void injectPreferences(TtsEditorFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  /**
   * Stores a lazy provider for TtsInfoDialog, not a dialog instance.
   */
  public static void injectTrackHolder(TtsEditorFragment instance,
      LazyFragmentProvider<TtsInfoDialog> guideDialogProvider) {
    instance.guideDialogController = guideDialogProvider;
  }

  /**
   * Stores a lazy provider for TtsProgressDialog, not a dialog instance.
   */
  public static void injectPlayerHolder(TtsEditorFragment instance,
      LazyFragmentProvider<TtsProgressDialog> progressDialogProvider) {
    instance.progressDialogController = progressDialogProvider;
  }

  public static void injectViewModel(TtsEditorFragment instance, TtsViewModel ttsViewModel) {
    instance.ttsViewModel = ttsViewModel;
  }
}
