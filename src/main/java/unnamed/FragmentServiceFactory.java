package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentServiceFactory implements Factory<FragmentService> {
    /**
     * Throws NullPointerException with this message if the module method returns null.
     */
    public static FragmentService provideFragmentService(Fragment fragment, FragmentServiceInput input) {
        return Preconditions.checkNotNull(FragmentServiceModule.provideFragmentService(fragment, input), "Cannot return null from a non-@Nullable @Provides method");
    }
}
