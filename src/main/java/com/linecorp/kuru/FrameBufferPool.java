/*
 * Java side of a frame buffer pool whose work is done in native code. Binding through a
 * GroupFrameBuffer calls the native bind, records the group and the returned texture id in two
 * sets, and pushes the id onto the group's lastTextureIds. clearEx undoes that bookkeeping: it
 * empties each recorded group's list, releases every recorded texture usage, then calls the native
 * clear.
 */
package com.linecorp.kuru;

import com.linecorp.kuru.impl.GroupFrameBuffer;

import java.util.HashSet;

import unnamed.LazyStream;

public class FrameBufferPool {
    /**
     * Groups that received a texture id since the last clearEx, so clearEx can empty their
     * lastTextureIds.
     */
    private HashSet<GroupFrameBuffer> set = new HashSet<>();
    /**
     * Texture ids handed out and not yet released through releaseUsageEx or clearEx.
     */
    private HashSet<Integer> textureIdSet = new HashSet<>();
    public native void setSceneFrameBuffer(int frameBufferId);
    public native void setSceneFlexibleFrameBufferByKey(int key);
    public native int bindFrameBufferAndGetTextureId(int frameBufferId, int textureId);
    public native void releaseUsage(int textureId);
    private void releaseTextureUsage(Integer textureId) {
        releaseUsage(textureId);
    }
    public native void removeFlexibleFrameBuffer(int frameBufferId);
    public native void removeAllFlexibleFrameBuffer();
    public native void clear();
    public native void checkAndRelease(long now);
    public native int bindFlexibleFrameBufferAndGetTextureId(
            int key, int frameBufferId, int textureId,
            long duration);

    public void bindFrameBufferAndGetTextureId(GroupFrameBuffer groupFrameBuffer, int frameBufferId, int textureId) {
        set.add(groupFrameBuffer);

        int nextTextureId = bindFrameBufferAndGetTextureId(frameBufferId, textureId);
        textureIdSet.add(nextTextureId);

        // addFirst keeps the newest texture id at the front of the group's list.
        groupFrameBuffer.lastTextureIds.addFirst(nextTextureId);
    }

    public void clearEx() {
        LazyStream.fromIterable(set).forEach(it -> {
            it.lastTextureIds.clear();
        });
        set.clear();
        // Each recorded id gets one releaseUsage call before the native clear below.
        LazyStream.fromIterable(textureIdSet).forEach(this::releaseTextureUsage);
        textureIdSet.clear();

        clear();
    }

    public void releaseUsageEx(int textureId) {
        releaseUsage(textureId);
        // Dropping the id here keeps clearEx from releasing it a second time.
        textureIdSet.remove(textureId);
    }
}
