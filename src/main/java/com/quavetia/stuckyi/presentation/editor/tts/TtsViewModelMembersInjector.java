package com.quavetia.stuckyi.presentation.editor.tts;

import com.quavetia.stuckyi.common.downloader.AudioDownloader;

import dagger.MembersInjector;

import unnamed.ExpressionPackManager;
import unnamed.UserAgentBuilder;

/**
 * Sets TtsViewModel fields directly. Field names differ from method names, and null arguments are
 * stored unchanged.
 */
public final class TtsViewModelMembersInjector implements MembersInjector<TtsViewModel> {
  public static void injectDownloader(TtsViewModel instance, AudioDownloader audioDownloader) {
    instance.audioDownloader = audioDownloader;
  }

  public static void injectTtsProvider(TtsViewModel instance,
      ExpressionPackManager expressionRepository) {
    instance.expressionRepository = expressionRepository;
  }

  public static void injectFileStore(TtsViewModel instance,
      UserAgentBuilder stuckyiDeviceInfo) {
    instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
  }

  /**
   * The TtsUsageStore argument goes into the field named ttsRepository.
   */
  public static void injectModel(TtsViewModel instance, TtsUsageStore usageStore) {
    instance.ttsRepository = usageStore;
  }
}
