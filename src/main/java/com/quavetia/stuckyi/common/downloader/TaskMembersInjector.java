/*
 * Static setters that each write one field of a ContentDownloader; TaskFactory calls all eleven
 * right after construction. injectMembers is empty, so an instance built any other way gets no
 * fields unless these methods are called. Method names follow the factory's provider names rather
 * than the field names: injectNetwork sets templateRepository, and injectSource sets
 * expressionRepository.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.MembersInjector;

import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.SenseTimeLibManager;
import unnamed.StickerRepository;
import unnamed.TemplateRepository;
import unnamed.UserAgentBuilder;

public final class TaskMembersInjector implements MembersInjector<ContentDownloader> {
  @Override
  public void injectMembers(ContentDownloader instance) {
    // Dependencies are set through the static inject methods.
  }

  public static void injectData(ContentDownloader instance, StickerRepository stickerRepository) {
    instance.stickerRepository = stickerRepository;
  }

  public static void injectFileManager(ContentDownloader instance, FilterRepository filterRepository) {
    instance.filterRepository = filterRepository;
  }

  public static void injectNetwork(ContentDownloader instance, TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }

  /**
   * Takes an ExpressionPackManager but writes the field named expressionRepository.
   */
  public static void injectSource(ContentDownloader instance, ExpressionPackManager expressionRepository) {
    instance.expressionRepository = expressionRepository;
  }

  public static void injectStorage(ContentDownloader instance, BridgeRepository bridgeRepository) {
    instance.bridgeRepository = bridgeRepository;
  }

  public static void injectSettings(ContentDownloader instance, UserAgentBuilder deviceInfo) {
    instance.deviceInfo = deviceInfo;
  }

  /**
   * CommonPrefs goes to localRepository, while injectLocalData below writes ApiPrefs into
   * apiPrefs.
   */
  public static void injectLocalStore(ContentDownloader instance, CommonPrefs localRepository) {
    instance.localRepository = localRepository;
  }

  public static void injectLocalData(ContentDownloader instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  /**
   * This is the same FileCachePaths type that ServiceMembersInjector gives AudioConvertManager,
   * here stored on a ContentDownloader.
   */
  public static void injectMediaPlugin(ContentDownloader instance, FileCachePaths fileProvider) {
    instance.fileProvider = fileProvider;
  }

  public static void injectConfig(ContentDownloader instance, SenseTimeLibManager libRepository) {
    instance.libRepository = libRepository;
  }

  /**
   * The FileDownloader is stored in zipDownloader, the same field name used on ZipDownloadLoader.
   */
  public static void injectDownloader(ContentDownloader instance, FileDownloader zipDownloader) {
    instance.zipDownloader = zipDownloader;
  }
}
