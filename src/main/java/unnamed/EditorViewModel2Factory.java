package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditorViewModel2Factory implements Factory<EditorViewModel2> {
  /**
   * Returns the view model built by ViewModelModule3.provideLayer. A null result throws
   * NullPointerException instead of being injected.
   */
  public static EditorViewModel2 provideEditorViewModel2(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        ViewModelModule3.provideLayer(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
