package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditorMotionFactory implements Factory<MotionViewModel> {
  /**
   * Returns the MotionViewModel from LoaderComponentModule. A null result throws
   * NullPointerException instead of being injected.
   */
  public static MotionViewModel provideMotionHelper(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        LoaderComponentModule.provideMotionViewModel(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
