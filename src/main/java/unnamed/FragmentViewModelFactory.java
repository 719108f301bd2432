package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory implements Factory<EditorViewModel2> {
  @Override
  public EditorViewModel2 get() {
    // Passes a null fragment and factory to the provider. A null result throws
    // NullPointerException with the message below.
    return provideViewModel(null, null);
  }

  /**
   * A null from provideFragmentViewModel throws NullPointerException, so the result is never
   * null.
   */
  public static EditorViewModel2 provideViewModel(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(ViewModelModule5.provideFragmentViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
