/*
 * Supplies the LazyFragmentProvider for the TTS progress dialog from TtsModule.provideTtsProgress,
 * which takes no inputs. A null result raises a NullPointerException with the given message.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerHolderProvider implements Factory<LazyFragmentProvider<TtsProgressDialog>> {
  @Override
  public LazyFragmentProvider<TtsProgressDialog> get() {
    return providePlayerHolder();
  }

  public static LazyFragmentProvider<TtsProgressDialog> providePlayerHolder() {
    return Preconditions.checkNotNull(TtsModule.provideTtsProgress(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
