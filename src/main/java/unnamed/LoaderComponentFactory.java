package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoaderComponentFactory implements Factory<com.quavetia.stuckyi.common.component.LazyFragmentProvider<com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog>> {
    /**
     * Takes no inputs; a null from provideVideoLoaderDialogProvider throws NullPointerException
     * instead of being returned.
     */
    public static com.quavetia.stuckyi.common.component.LazyFragmentProvider<com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog> provide() {
        return Preconditions.checkNotNull(LoaderComponentModule.provideVideoLoaderDialogProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
