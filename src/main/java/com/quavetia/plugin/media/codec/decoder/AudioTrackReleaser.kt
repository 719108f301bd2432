/*
 * Releases an AudioTrack, calling stop first only when its state is initialized, because stop on
 * an uninitialized track throws IllegalStateException.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.AudioTrack

/**
 * Function1 Lambda: AudioTrack释放器
 *
 * 已初始化时先停止，再释放AudioTrack。
 *
 * Lambda签名：(AudioTrack) -> Unit
 */
internal object AudioTrackReleaser : Function1<AudioTrack, Unit> {
    override fun invoke(p1: AudioTrack) {
        if (p1.state == AudioTrack.STATE_INITIALIZED) p1.stop()
        p1.release()
    }
}
