/*
 * EmojiCompat configuration whose metadata loader reads the bundled emoji font asset on a
 * background thread. Each load call starts a new thread running FontLoadTask, which builds a
 * MetadataRepo from the asset and reports the result to the callback EmojiCompat supplied, either
 * onLoaded with the repo or onFailed with the error.
 */
package unnamed;

import android.content.Context;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

public class EmojiCompatInitializer extends EmojiCompat.Config {

    public EmojiCompatInitializer(Context context) {
        super(new BackgroundFontLoader(context));
    }

    private static class BackgroundFontLoader implements EmojiCompat.MetadataRepoLoader {

        private final Context appContext;

        BackgroundFontLoader(Context context) {
            // Only the application context is kept, so the loader does not hold on to an Activity
            // while the thread runs.
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void load(final EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            Preconditions.checkNotNull(loaderCallback, "loaderCallback cannot be null");

            final FontLoadTask task = new FontLoadTask(appContext, loaderCallback);
            Thread thread = new Thread(task);
            // As a non-daemon thread it is not cut short when only daemon threads would otherwise
            // remain.
            thread.setDaemon(false);
            thread.start();
        }
    }

    private static class FontLoadTask implements Runnable {

        private final Context context;
        private final EmojiCompat.MetadataRepoLoaderCallback loaderCallback;

        FontLoadTask(Context context, EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            this.context = context;
            this.loaderCallback = loaderCallback;
        }

        @Override
        public void run() {
            try {
                final MetadataRepo typeface = MetadataRepo.create(context.getAssets(), "NotoColorEmojiCompat.ttf");
                loaderCallback.onLoaded(typeface);
            } catch (Throwable throwable) {
                loaderCallback.onFailed(throwable);
            }
        }
    }
}
