/*
 * Dagger factory with no dependencies that supplies a lazy provider of the video loader dialog
 * from LoaderComponentModule and rejects a null result.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoaderComponentFactory implements Factory<com.quavetia.stuckyi.common.component.LazyFragmentProvider<com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog>> {
    public LoaderComponentFactory() {
    }

    @Override
    public com.quavetia.stuckyi.common.component.LazyFragmentProvider<com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog> get() {
        return provide();
    }

    public static LoaderComponentFactory create() {
        return new LoaderComponentFactory();
    }

    public static com.quavetia.stuckyi.common.component.LazyFragmentProvider<com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog> provide() {
        // Each call asks the module again, so whether callers share an instance depends on the
        // module method, not on this factory.
        return Preconditions.checkNotNull(LoaderComponentModule.provideVideoLoaderDialogProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
