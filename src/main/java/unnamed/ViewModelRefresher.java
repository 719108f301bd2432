/*
 * RxJava Function that passes each emitted Unit to SubjectViewHolder.refresh for the held
 * viewModel and returns that same holder; a non-Unit input throws ClassCastException.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ViewModelRefresher
    implements
    Function {

  public final SubjectViewHolder viewModel;

  public ViewModelRefresher(SubjectViewHolder viewModel) {

    this.viewModel = viewModel;
  }

  @Override
  public final Object apply(Object obj) {

    SubjectViewHolder subjectViewHolder = viewModel;
    SubjectViewHolder.refresh(subjectViewHolder, (Unit) obj);
    return subjectViewHolder;
  }
}
