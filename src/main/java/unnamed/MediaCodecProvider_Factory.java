/*
 * Dagger factory for the video thumbnail cache. get() goes through provideInstance, which resolves
 * a Context and the file cache paths from their providers, then through provideCodec, which passes
 * both to AppProvidesModule.provideCodecFactory. Nothing is stored between calls, so each get()
 * queries the providers and the module afresh.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MediaCodecProvider_Factory implements Factory<com.quavetia.plugin.media.codec.common.VideoThumbnailCache> {
    private final Provider<Context> context;
    private final Provider<com.quavetia.plugin.media.common.FileCachePaths> mediaProvider;

    public MediaCodecProvider_Factory(Provider<Context> context, Provider<com.quavetia.plugin.media.common.FileCachePaths> mediaProvider) {
        this.context = context;
        this.mediaProvider = mediaProvider;
    }

    public static MediaCodecProvider_Factory create(Provider<Context> context, Provider<com.quavetia.plugin.media.common.FileCachePaths> mediaProvider) {
        return new MediaCodecProvider_Factory(context, mediaProvider);
    }

    public static com.quavetia.plugin.media.codec.common.VideoThumbnailCache provideInstance(Provider<Context> context, Provider<com.quavetia.plugin.media.common.FileCachePaths> mediaProvider) {
        // Java evaluates arguments left to right, so the context is resolved before the cache
        // paths, and both are resolved before the module is called.
        return provideCodec(context.get(), mediaProvider.get());
    }

    public static com.quavetia.plugin.media.codec.common.VideoThumbnailCache provideCodec(Context context, com.quavetia.plugin.media.common.FileCachePaths fileCachePaths) {
        // Throws NullPointerException with this message when the module returns null.
        return Preconditions.checkNotNull(AppProvidesModule.provideCodecFactory(context, fileCachePaths), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public com.quavetia.plugin.media.codec.common.VideoThumbnailCache get() {
        return provideInstance(this.context, this.mediaProvider);
    }
}
