/*
 * Supplies the TextEditorViewModel by resolving a Fragment and a ViewModelFactory and passing them
 * to TtsModule.provideTtsViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class PlaybackViewModelProvider implements Factory<TextEditorViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public PlaybackViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TextEditorViewModel get() {
    // Both providers are called on each get(), and no result is kept between calls.
    return providePlaybackViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static PlaybackViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new PlaybackViewModelProvider(fragmentProvider, factoryProvider);
  }

  public static TextEditorViewModel providePlaybackViewModel(Fragment fragment,
                                                             ViewModelFactory factory) {
    // A null from the module method becomes a NullPointerException with this message rather than
    // being injected.
    return Preconditions.checkNotNull(TtsModule.provideTtsViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
