package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.VoiceChangeRepository;

/**
 * Plain field assignments on TemplateAssetDownloader with no null checks. The target fields must
 * stay visible to this package.
 */
public final class TemplateEditorMembersInjector implements MembersInjector<TemplateAssetDownloader> {
  public static void injectAudioRepository(TemplateAssetDownloader instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectBackgroundRepository(TemplateAssetDownloader instance, BackgroundRepository backgroundRepository) {
    instance.backgroundRepository = backgroundRepository;
  }

  public static void injectBridgeRepository(TemplateAssetDownloader instance, BridgeRepository bridgeRepository) {
    instance.bridgeRepository = bridgeRepository;
  }

  public static void injectExpressionPackManager(TemplateAssetDownloader instance, ExpressionPackManager expressionPackManager) {
    // The ExpressionPackManager is stored in expressionRepository.
    instance.expressionRepository = expressionPackManager;
  }

  public static void injectFilterRepository(TemplateAssetDownloader instance, FilterRepository filterRepository) {
    instance.filterRepository = filterRepository;
  }

  public static void injectDownloader(TemplateAssetDownloader instance,
      ContentDownloader downloader) {
    // The downloader is stored in stickerDownloader, the only ContentDownloader field set here.
    instance.stickerDownloader = downloader;
  }

  public static void injectStickerRepository(TemplateAssetDownloader instance, StickerRepository stickerRepository) {
    instance.stickerRepository = stickerRepository;
  }

  public static void injectVoiceChangeRepository(TemplateAssetDownloader instance, VoiceChangeRepository voiceChangeRepository) {
    instance.voiceChangeRepository = voiceChangeRepository;
  }
}
