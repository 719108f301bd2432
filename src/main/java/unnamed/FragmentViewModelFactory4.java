package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory4 implements Factory<EditorViewModel2> {
  /**
   * A null result from the module method becomes a NullPointerException with this message, so
   * callers never receive null.
   */
  public static EditorViewModel2 provide(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        ViewModelModule.provideEditorViewModel2(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
