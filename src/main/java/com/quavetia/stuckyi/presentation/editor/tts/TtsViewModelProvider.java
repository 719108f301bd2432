package com.quavetia.stuckyi.presentation.editor.tts;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TtsViewModelProvider implements Factory<TtsViewModel> {
  public static TtsViewModel provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // Returns TtsViewModel via provideTtsStateViewModel. A null result throws NullPointerException
    // instead of being injected.
    return Preconditions.checkNotNull(TtsModule.provideTtsStateViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
