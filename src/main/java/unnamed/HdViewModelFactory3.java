package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HdViewModelFactory3 implements Factory<EditorViewModel2> {
  /**
   * Throws NullPointerException if provideHdViewModel returns null, because the binding is not
   * nullable.
   */
  public static EditorViewModel2 provideViewModel(Fragment f,
      ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(FragmentViewModelModule3.provideHdViewModel(f, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
