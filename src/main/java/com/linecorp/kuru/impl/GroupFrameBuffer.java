/*
 * Keeps per-thread bookkeeping for a group of render targets whose memory lives in the engine's
 * buffer cache. bind asks the cache for a framebuffer of the current output size. The texture ids
 * held in lastTextureIds are handed back through the unbind methods, and releaseAllUsage returns
 * every held id to the cache. Nearly every call forwards to engine.getBufferCache() and does
 * nothing, or returns a sentinel, while no engine is attached. setEngine subscribes to the
 * engine's status so that a destroyed engine is dropped. Three static accessors give each thread
 * its own lazily created default, filter and secondary instance.
 */
package com.linecorp.kuru.impl;

import android.opengl.GLES20;

import com.linecorp.kuru.KuruEngineWrapper;
import com.quavetia.plugin.media.config.Resolution;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import unnamed.LazyStream;

public class GroupFrameBuffer {

    /**
     * Each thread gets its own instance from each of these three slots, created on first request
     * by the matching get...GroupFrameBuffer accessor.
     */
    private static ThreadLocal<GroupFrameBuffer> defaultInstances = new ThreadLocal<>();
    private static ThreadLocal<GroupFrameBuffer> filterInstances = new ThreadLocal<>();
    private static ThreadLocal<GroupFrameBuffer> secondaryInstances = new ThreadLocal<>();

    private int bufferCount = 2;
    /**
     * Width and height stay -1 until onOutputSizeChanged is called, so until then isReady is false
     * and bind passes -1 sizes to the cache.
     */
    private int bufferWidth = -1;
    private int bufferHeight = -1;

    KuruEngineWrapper engine = null;
    private Disposable engineStatus = null;
    /**
     * Byte budget for checkAndRelease: the default resolution squared, times 1.7778, 4 and 6,
     * truncated to long. For a resolution of 720 that is 518400 × 1.7778 × 24 ≈ 22,118,676 bytes.
     * setLimitInBytes overrides it.
     */
    private long limitInBytes = (long) (Resolution.Companion.getDEFAULT().getResolution() * Resolution.Companion.getDEFAULT().getResolution() * 1.7778d * 4d * 6d);

    /**
     * Held texture ids, oldest first: getTextureId and the unbind methods read the first entry,
     * and unbindAndGetTexture releases from the end.
     */
    public LinkedList<Integer> lastTextureIds = new LinkedList<>();
    public List<Integer> retainTextureIds = new ArrayList<>();

    public GroupFrameBuffer() {
        this(2);
    }

    public GroupFrameBuffer(KuruEngineWrapper engine) {
        this(2, engine);
    }

    public GroupFrameBuffer(int bufferCount) {
        this(bufferCount, null);
    }

    public GroupFrameBuffer(int bufferCount, KuruEngineWrapper engine) {
        this.bufferCount = bufferCount;
        this.setEngine(engine);
    }

    /**
     * Attaches the same engine, or null, to each given buffer in turn.
     */
    public static void setEngine(KuruEngineWrapper engine, GroupFrameBuffer ...gbuf) {
        LazyStream.of(gbuf).forEach(i -> i.setEngine(engine));
    }

    public static void releaseAllUsage(GroupFrameBuffer ...gbuf) {
        LazyStream.of(gbuf).forEach(i -> i.releaseAllUsage());
    }

    private void releaseUsage(Integer textureId) {
        engine.getBufferCache().releaseUsageEx(textureId);
    }

    public void releaseAllUsage() {
        // Without an engine the ids are kept, because there is no cache to release them to.
        if(engine==null) {
            return;
        }

        // Each held id gives up its usage in the cache before the list is emptied, so a later call
        // does not release the same ids again.
        LazyStream.fromIterable(lastTextureIds).forEach(this::releaseUsage);
        clear();
    }

    private void clear() {
        lastTextureIds.clear();
    }

    private void clearEngine(KuruEngineWrapper.Status status) throws Exception {
        this.engine = null;
    }

    /**
     * Lazily creates this thread's default instance; the class lock guards the get-then-set, and
     * the ThreadLocal keeps instances apart between threads.
     */
    public static GroupFrameBuffer getDefaultGroupFrameBuffer() {
        synchronized (GroupFrameBuffer.class) {
            GroupFrameBuffer g = GroupFrameBuffer.defaultInstances.get();

            if(g==null) {
                g = new GroupFrameBuffer();
                GroupFrameBuffer.defaultInstances.set(g);
            }

            return g;
        }
    }

    /**
     * Same lazy per-thread creation as the default instance, kept in its own slot so it holds its
     * own texture ids.
     */
    public static GroupFrameBuffer getFilterGroupFrameBuffer() {
        synchronized (GroupFrameBuffer.class) {
            GroupFrameBuffer g = GroupFrameBuffer.filterInstances.get();

            if(g==null) {
                g = new GroupFrameBuffer();
                GroupFrameBuffer.filterInstances.set(g);
            }

            return g;
        }
    }

    /**
     * Same lazy per-thread creation again, in a third slot separate from the default and filter
     * instances.
     */
    public static GroupFrameBuffer getSecondaryGroupFrameBuffer() {
        synchronized (GroupFrameBuffer.class) {
            GroupFrameBuffer g = GroupFrameBuffer.secondaryInstances.get();

            if(g==null) {
                g = new GroupFrameBuffer();
                GroupFrameBuffer.secondaryInstances.set(g);
            }

            return g;
        }
    }

    public void bind() {
        if(engine==null) {
            return;
        }

        // Passes itself along with the current size, which is -1 by -1 before onOutputSizeChanged.
        engine.getBufferCache().bindFrameBufferAndGetTextureId(this, bufferWidth, bufferHeight);
    }

    public int bindFlexibleFrameBuffer(int width, int height, int cacheId) {
        if(engine==null) {
            return -1;
        }
        // The current wall-clock time in milliseconds goes to the cache with the request; without
        // an engine the result is -1.
        return engine.getBufferCache().bindFlexibleFrameBufferAndGetTextureId(width, height, cacheId, System.currentTimeMillis());
    }

    public void removeFlexibleFrameBuffer(int cacheId) {
        if(engine==null) {
            return;
        }
        engine.getBufferCache().removeFlexibleFrameBuffer(cacheId);
    }

    public void removeAllFlexibleFrameBuffer() {
        if(engine==null) {
            return;
        }
        engine.getBufferCache().removeAllFlexibleFrameBuffer();
    }

    public void checkAndReleaseFlexibleFrameBuffer() {
        if(engine==null) {
            return;
        }
        engine.getBufferCache().checkAndRelease(limitInBytes);
    }

    public void setLimitInBytes(long limitInBytes) {
        this.limitInBytes = limitInBytes;
    }

    public boolean unbind(int texId) {
        if(engine==null) {
            return false;
        }
        // Binding framebuffer 0 restores the default target before the texture's usage is
        // released.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER , 0);
        engine.getBufferCache().releaseUsageEx(texId);

        // True only if texId was in lastTextureIds; only its first occurrence is removed.
        return lastTextureIds.removeFirstOccurrence(texId);
    }

    public int unbindAndGetTexture() {
        if(engine==null) {
            return 0;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER , 0);

        // Only the newest id is released, and only when more than one is held. With [5, 7], id 7
        // is released and 5 is returned; with [5, 7, 9], only 9 goes. An empty list makes getFirst
        // throw NoSuchElementException.
        if(lastTextureIds.size()>1) {
            engine.getBufferCache().releaseUsageEx(lastTextureIds.pollLast());
        }

        return lastTextureIds.getFirst();
    }

    public int unbindAndRetain() {
        if(engine==null) {
            return 0;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER , 0);

        // Unlike unbindAndGetTexture, nothing is released, so every held id stays in use.
        return lastTextureIds.getFirst();
    }

    public void unbindFlexibleFrameBuffer() {
        // Does not check for an engine and releases nothing; it only restores the default
        // framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER , 0);
    }


    public int getHeight() {
        return bufferHeight;
    }

    public Size getSize() {
        return new Size(getWidth(), getHeight());
    }

    public int getTextureId() {
        // Returns -1 when nothing is held, whereas the unbind methods return 0 when no engine is
        // attached.
        if(lastTextureIds.isEmpty()) {
            return -1;
        }

        return lastTextureIds.peekFirst();
    }

    public int getWidth() {
        return bufferWidth;
    }

    public boolean hasEngine() {
        return engine!=null;
    }

    public boolean isReady() {
        // Both sizes must be positive; the initial -1 values and a zero size both count as not
        // ready.
        return bufferWidth>0 && bufferHeight>0;
    }

    public void onOutputSizeChanged(int bufferWidth, int bufferHeight) {
        this.bufferWidth = bufferWidth;
        this.bufferHeight = bufferHeight;
    }

    public void setEngine(KuruEngineWrapper engine) {
        this.engine = engine;
        // The previous subscription is disposed first, so an earlier engine's destruction can no
        // longer clear this buffer.
        if(engineStatus!=null) {
            engineStatus.dispose();
            engineStatus = null;
        }

        // The filter also checks that this engine is still the attached one, so a replaced engine
        // that is destroyed later does not null out its successor. Passing null leaves the buffer
        // with neither an engine nor a subscription.
        if(engine!=null) {
            // drop the engine reference once it reports destruction
            engineStatus = engine.getStatus()
                    .filter(i -> i.isDestroyed() && this.engine == engine)
                    .subscribe(i -> clearEngine(i));
        }
    }
}
