/*
 * Glide model loader that turns any File into a ByteBuffer. buildLoadData pairs an ObjectKey for
 * the file with a fetcher, and the fetcher reads the whole file with ByteBufferUtil.fromFile and
 * reports either the buffer or the IOException to Glide's callback. The nested factory builds a
 * new loader on each build call and holds no state, so teardown has nothing to do.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferFileLoader implements ModelLoader<File, ByteBuffer> {

    @Override
    public ModelLoader.LoadData<ByteBuffer> buildLoadData(
            File model,
            int width,
            int height,
            Options options) {
        // The cache key comes from the File alone, so width, height and options change neither the
        // key nor what is read.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new ByteBufferFileFetcher(model));
    }

    @Override
    public boolean handles(File model) {
        // Accepts every File without checking it; a file that cannot be read surfaces later as
        // onLoadFailed from the fetcher.
        return true;
    }

    private static final class ByteBufferFileFetcher implements DataFetcher<ByteBuffer> {

        private final File file;

        ByteBufferFileFetcher(File file) {
            this.file = file;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            try {
                // The read runs synchronously on the calling thread, and the Priority argument is
                // not used.
                ByteBuffer result = ByteBufferUtil.fromFile(file);
                callback.onDataReady(result);
            } catch (IOException e) {
                // Only the debug log depends on the tag's loggable level; the failure is passed to
                // the callback either way.
                if (Log.isLoggable("ByteBufferFileLoader", Log.DEBUG)) {
                    Log.d("ByteBufferFileLoader", "Failed to obtain ByteBuffer for file", e);
                }

                callback.onLoadFailed(e);
            }
        }

        /**
         * The read finishes inside loadData, so nothing is held open between calls and there is no
         * in-flight work for cancel to stop.
         */
        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes came from the device, not from a remote source.
            return DataSource.LOCAL;
        }
    }

    public static class ByteBufferFileLoaderFactory implements ModelLoaderFactory<File, ByteBuffer> {

        @Override
        public ModelLoader<File, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            return new ByteBufferFileLoader();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
