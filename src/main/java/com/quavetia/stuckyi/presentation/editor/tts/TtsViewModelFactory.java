/*
 * Creates TtsViewModel instances from five providers. newInstance constructs the view model from
 * the Application, then sets the ExpressionPackManager, UserAgentBuilder, AudioDownloader and
 * TtsUsageStore fields through the static setters of TtsViewModelMembersInjector. Every get()
 * queries all five providers again.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.common.downloader.AudioDownloader;

import dagger.internal.Factory;

import unnamed.ExpressionPackManager;
import unnamed.UserAgentBuilder;

public final class TtsViewModelFactory implements Factory<TtsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<ExpressionPackManager> ttsProvider;

  private final Provider<UserAgentBuilder> fileProvider;

  private final Provider<AudioDownloader> downloaderProvider;

  /**
   * Supplies the TtsUsageStore, a type TtsModelFactory can build. It is written to the view
   * model's ttsRepository field.
   */
  private final Provider<TtsUsageStore> modelProvider;

  public TtsViewModelFactory(Provider<Application> applicationProvider,
      Provider<ExpressionPackManager> ttsProvider, Provider<UserAgentBuilder> fileProvider,
      Provider<AudioDownloader> downloaderProvider, Provider<TtsUsageStore> modelProvider) {
    this.applicationProvider = applicationProvider;
    this.ttsProvider = ttsProvider;
    this.fileProvider = fileProvider;
    this.downloaderProvider = downloaderProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public TtsViewModel get() {
    return newInstance(applicationProvider, ttsProvider, fileProvider, downloaderProvider, modelProvider);
  }

  public static TtsViewModelFactory create(Provider<Application> applicationProvider,
      Provider<ExpressionPackManager> ttsProvider, Provider<UserAgentBuilder> fileProvider,
      Provider<AudioDownloader> downloaderProvider, Provider<TtsUsageStore> modelProvider) {
    return new TtsViewModelFactory(applicationProvider, ttsProvider, fileProvider, downloaderProvider, modelProvider);
  }

  public static TtsViewModel newInstance(Provider<Application> applicationProvider,
      Provider<ExpressionPackManager> ttsProvider, Provider<UserAgentBuilder> fileProvider,
      Provider<AudioDownloader> downloaderProvider, Provider<TtsUsageStore> modelProvider) {
    // Only the Application is a constructor argument. The four other fields are unset while the
    // constructor runs, so code there must not use them.
    TtsViewModel instance = new TtsViewModel(applicationProvider.get());
    // This order differs from TtsViewModelMembersInjector.injectMembers, which sets the downloader
    // first. Each step is a separate assignment, so the order does not change the result.
    TtsViewModelMembersInjector.injectTtsProvider(instance, ttsProvider.get());
    TtsViewModelMembersInjector.injectFileStore(instance, fileProvider.get());
    TtsViewModelMembersInjector.injectDownloader(instance, downloaderProvider.get());
    TtsViewModelMembersInjector.injectModel(instance, modelProvider.get());
    return instance;
  }
}
