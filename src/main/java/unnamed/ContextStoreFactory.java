/*
 * Dagger factory for MediaFolderRepository. Both get and newInstance build a new repository on
 * every call, while create only wraps the provider and builds nothing.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextStoreFactory implements Factory<MediaFolderRepository> {
    private final Provider<Context> contextProvider;

    public ContextStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public MediaFolderRepository get() {
        return newInstance(contextProvider);
    }

    public static ContextStoreFactory create(Provider<Context> contextProvider) {
        return new ContextStoreFactory(contextProvider);
    }

    public static MediaFolderRepository newInstance(Provider<Context> contextProvider) {
        // The Context is read from the provider at the moment of the call, not when the factory is
        // created.
        return new MediaFolderRepository(contextProvider.get());
    }
}
