package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsViewModelFactory implements Factory<EditorViewModel2> {
  /**
   * Returns MediaViewModelModule.provideHdViewModel. A null result throws NullPointerException,
   * because the binding is not nullable.
   */
  public static EditorViewModel2 provideViewModel(Fragment f,
      ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(MediaViewModelModule.provideHdViewModel(f, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
