package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityViewModelFactory implements Factory<ActivityViewModel> {
  /**
   * Returns the view model from ViewModelModule5. A null result throws NullPointerException.
   */
  public static ActivityViewModel provideActivityViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        ViewModelModule5.provideActivityViewModel(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
