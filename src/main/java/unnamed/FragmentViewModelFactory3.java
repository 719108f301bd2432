package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory3 implements Factory<EditorViewModel3> {
  /**
   * Throws NullPointerException if the module yields null, because the binding is not marked
   * nullable.
   */
  public static EditorViewModel3 provideViewModel(Fragment f,
      ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(AutoCaptionViewModelModule.provideAutoCaptionViewModel(f, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
