package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerViewModelFactory implements Factory<TextEditorViewModel> {
  /**
   * A null from provideTextEditorViewModel is turned into a NullPointerException with this message
   * instead of being returned.
   */
  public static TextEditorViewModel provide(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        FragmentModule.provideTextEditorViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
