/*
 * Adapts a stored BackgroundImportViewHolder2 into an RxJava Function. Each applied Unit is
 * passed, with the holder, to Companion.selectAndReturn, and the holder itself is returned.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ActionFunction implements Function {
   public final BackgroundImportViewHolder2 delegate;

   public ActionFunction(BackgroundImportViewHolder2 delegate) {
      this.delegate = delegate;
   }

   @Override
   public final Object apply(Object it) {
      BackgroundImportViewHolder2 delegate = this.delegate;
      BackgroundImportViewHolder2.Companion.selectAndReturn(delegate, (Unit)it);
      return delegate;
   }
}
