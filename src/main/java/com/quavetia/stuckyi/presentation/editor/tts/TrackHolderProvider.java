/*
 * Supplies the LazyFragmentProvider for the TTS info dialog by calling TtsModule.provideTtsGuide,
 * which needs no dependencies, so this class holds no providers. A null result throws a
 * NullPointerException with the given message.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackHolderProvider implements Factory<LazyFragmentProvider<TtsInfoDialog>> {
  public TrackHolderProvider() {
  }

  @Override
  public LazyFragmentProvider<TtsInfoDialog> get() {
    return provideTrackHolder();
  }

  public static TrackHolderProvider create() {
    return new TrackHolderProvider();
  }

  public static LazyFragmentProvider<TtsInfoDialog> provideTrackHolder() {
    return Preconditions.checkNotNull(TtsModule.provideTtsGuide(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
