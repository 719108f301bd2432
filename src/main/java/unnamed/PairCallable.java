/*
 * Runs EditorB612StickerFragment.keepCaptionPair on the Pair given at construction, then returns
 * that same Pair as the call result.
 */
package unnamed;

import java.util.concurrent.Callable;

import kotlin.Pair;

public final class PairCallable implements Callable {
  public final Pair pair;

  public PairCallable(Pair pair) {
    this.pair = pair;
  }

  @Override
  public final Object call() {
    Pair pair = this.pair;
    EditorB612StickerFragment.keepCaptionPair(pair);
    return pair;
  }
}
