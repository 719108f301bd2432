/*
 * Sets four fields of an existing TtsViewModel: the AudioDownloader, the ExpressionPackManager,
 * the UserAgentBuilder and the TtsUsageStore. injectMembers reads each provider once, in that
 * order, and writes through static setters. TtsViewModelFactory also uses those setters after
 * construction, so a renamed field must be updated in both places.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.AudioDownloader;

import dagger.MembersInjector;

import unnamed.ExpressionPackManager;
import unnamed.UserAgentBuilder;

public final class TtsViewModelMembersInjector implements MembersInjector<TtsViewModel> {
  private final Provider<AudioDownloader> audioDownloaderProvider;
  private final Provider<ExpressionPackManager> expressionRepositoryProvider;
  private final Provider<UserAgentBuilder> stuckyiDeviceInfoProvider;
  private final Provider<TtsUsageStore> usageStoreProvider;

  public TtsViewModelMembersInjector(Provider<AudioDownloader> audioDownloaderProvider, Provider<ExpressionPackManager> expressionRepositoryProvider, Provider<UserAgentBuilder> stuckyiDeviceInfoProvider, Provider<TtsUsageStore> usageStoreProvider) {
    this.audioDownloaderProvider = audioDownloaderProvider;
    this.expressionRepositoryProvider = expressionRepositoryProvider;
    this.stuckyiDeviceInfoProvider = stuckyiDeviceInfoProvider;
    this.usageStoreProvider = usageStoreProvider;
  }

  @Override
  public void injectMembers(TtsViewModel instance) {
    // If a provider throws, the fields set earlier remain and the later ones stay unset.
    injectDownloader(instance, audioDownloaderProvider.get());
    injectTtsProvider(instance, expressionRepositoryProvider.get());
    injectFileStore(instance, stuckyiDeviceInfoProvider.get());
    injectModel(instance, usageStoreProvider.get());
  }

  public static TtsViewModelMembersInjector create(Provider<AudioDownloader> audioDownloaderProvider, Provider<ExpressionPackManager> expressionRepositoryProvider, Provider<UserAgentBuilder> stuckyiDeviceInfoProvider, Provider<TtsUsageStore> usageStoreProvider) {
    return new TtsViewModelMembersInjector(audioDownloaderProvider, expressionRepositoryProvider, stuckyiDeviceInfoProvider, usageStoreProvider);
  }

  public static void injectDownloader(TtsViewModel instance, AudioDownloader audioDownloader) {
    // Plain assignment of the downloader, so a repeat call overwrites it and null is accepted.
    instance.audioDownloader = audioDownloader;
  }

  public static void injectTtsProvider(TtsViewModel instance,
      ExpressionPackManager expressionRepository) {
    // The ExpressionPackManager is stored in expressionRepository, though the setter is named
    // injectTtsProvider.
    instance.expressionRepository = expressionRepository;
  }

  public static void injectFileStore(TtsViewModel instance,
      UserAgentBuilder stuckyiDeviceInfo) {
    // The UserAgentBuilder goes into stuckyiDeviceInfo through injectFileStore.
    instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
  }

  public static void injectModel(TtsViewModel instance, TtsUsageStore usageStore) {
    // The TtsUsageStore is stored in ttsRepository, with no null check.
    instance.ttsRepository = usageStore;
  }
}
