/*
 * Saves a GL texture as a JPEG file. save(Size, textureId) attaches the texture to a fresh
 * framebuffer, reads its pixels into a Bitmap, deletes the framebuffer, writes the bitmap at
 * quality 95 to path, then broadcasts a media-scan intent for that file. The GL calls need a
 * current GL context on the calling thread.
 */
package com.linecorp.kuru;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.linecorp.kuru.impl.Size;
import com.linecorp.kuru.utils.KuruLogging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glDeleteFramebuffers;
import static android.opengl.GLES20.glFramebufferTexture2D;
import static android.opengl.GLES20.glGenFramebuffers;
import static android.opengl.GLES20.glReadPixels;

public class SaveRequest {
    public String path;

    /**
     * Sentinel with a null path; isNull is an identity check.
     */
    public static SaveRequest NULL = new SaveRequest(null);
    public boolean isNull() {
        return (NULL == this);
    }

    Size size = new Size();

    private int[] bufferId = null;
    private void bind(int textureId) {
        // Each bind allocates a new id array, and unbind deletes the id stored here, so every bind
        // must be followed by its unbind.
        bufferId = new int[1];
        glGenFramebuffers(1, bufferId, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, bufferId[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER,
                GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0);
    }

    private void unbind() {
        // The default framebuffer is bound again before the temporary one is deleted.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glDeleteFramebuffers(1, bufferId, 0);
    }

    private Bitmap frameBufferToBitmap(int width, int height) {
        // Four bytes per pixel; e.g. 1920x1080 allocates 8,294,400 bytes.
        byte buffer[] = new byte[width * height * 4]; // RGBA pixels.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // glReadPixels reads from the framebuffer currently bound, which bind set to the texture.
        glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, byteBuffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 stores each pixel as R, G, B, A bytes in memory, so the RGBA bytes are copied
        // across without conversion.
        bitmap.copyPixelsFromBuffer(byteBuffer);
        return bitmap;
    }

    public SaveRequest(String path) {
        this.path = path;
    }

    private void save(Bitmap bmp) {
        File file = new File(path);
        FileOutputStream out = null;
        // Errors while opening or writing are logged as warnings and not rethrown; the stream is
        // still closed in finally.
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
        } catch (Exception e) {
            KuruLogging.K_LOG.w(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                KuruLogging.K_LOG.w(e);
            }
        }
    }

    private void scanMedia() {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        KuruContext.INSTANCE.context.sendBroadcast(scanIntent);
    }

    void save(Size size, int textureId) {
        // The passed size replaces the default Size object.
        this.size = size;
        bind(textureId);
        Bitmap bmp = frameBufferToBitmap(size.width, size.height);
        unbind();

        save(bmp);

        // The scan broadcast goes out whether or not the file write succeeded.
        scanMedia();
    }
}
