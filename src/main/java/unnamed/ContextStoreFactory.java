package unnamed;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextStoreFactory implements Factory<MediaFolderRepository> {
    private final et5<Context> contextProvider;

    public ContextStoreFactory(et5<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public MediaFolderRepository get() {
        // Every call builds a new MediaFolderRepository; nothing is cached.
        return newInstance(contextProvider);
    }

    public static ContextStoreFactory create(et5<Context> contextProvider) {
        return new ContextStoreFactory(contextProvider);
    }

    public static MediaFolderRepository newInstance(et5<Context> contextProvider) {
        // The Context is fetched from the provider at creation time.
        return new MediaFolderRepository(contextProvider.get());
    }
}
