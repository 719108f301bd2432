package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.ProjectStateViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory implements Factory<ProjectStateViewModel> {
  @Override
  public ProjectStateViewModel get() {
    // Passes a null fragment and factory to the provider. A null result throws
    // NullPointerException with the message below.
    return provideViewModel(null, null);
  }

  public static ProjectStateViewModel provideViewModel(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorProvidersModule.provideFragmentViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
