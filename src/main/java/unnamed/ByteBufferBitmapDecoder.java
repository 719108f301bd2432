/*
 * Glide ResourceDecoder that turns a ByteBuffer into a Bitmap by passing both the capability check
 * and the decode straight to a BitmapDownsampler; it holds no state of its own.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {

    private final BitmapDownsampler bitmapDecoder;

    public ByteBufferBitmapDecoder(BitmapDownsampler decoder) {
        this.bitmapDecoder = decoder;
    }

    @Override
    public DecodedResource<Bitmap> decode(ByteBuffer source, int width, int height, Options options) throws IOException {
        // The requested width, height and options reach the downsampler unchanged, so any scaling
        // is decided there.
        return bitmapDecoder.decode(source, width, height, options);
    }

    @Override
    public boolean handles(ByteBuffer source, Options options) throws IOException {
        // Glide calls this to choose a decoder, so the downsampler's answer alone decides whether
        // this decoder is used.
        return bitmapDecoder.canDecode(source, options);
    }

}
