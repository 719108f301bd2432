/*
 * Keeps one holder per decoder index, each tracking a start time, a held flag and the Rx
 * disposables tied to that decoder. A decoder counts as active once start stamps a time. Reset
 * clears both the start time and the held flag, while disposeDecoder clears subscriptions but
 * leaves the decoder registered. releaseAll disposes every holder and then empties the map, so the
 * registry can take new registrations afterwards.
 */
package com.quavetia.plugin.media.codec.decoder

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable


internal class DecoderRegistry {

    /**
     * Insertion-ordered, so getAllDecoders, getActiveDecoders and getHeldDecoders return decoders
     * in registration order.
     */
    private val holders = LinkedHashMap<Int, DecoderHolder>()

    fun register(decoder: ClipSettings, index: Int) {
        holders[index] = DecoderHolder(decoder)
    }

    fun remove(index: Int): ClipSettings? = holders.remove(index)?.decoder


    /**
     * 记录解码器的启动时间（System.nanoTime），keepHeld 为 false 时同时清除保持状态
     */
    fun start(index: Int, keepHeld: Boolean = false): ClipSettings? {
        return holders[index]?.run {
            start(keepHeld)
            decoder
        }
    }

    fun resetDecoder(index: Int){
        holders[index]?.reset()
    }

    fun addDisposable(index: Int, d: Disposable) {
        holders[index]?.addDisposable(d)
    }

    fun disposeDecoder(index: Int) {
        holders[index]?.clearDisposables()
    }

    fun releaseAll() {
        holders.values.forEach { it.dispose() }
        holders.clear()
    }

    fun setHeld(index: Int, held: Boolean) {
        holders[index]?.setHeld(held)
    }

    /**
     * True only if the decoder was started and is held; a held but never-started decoder reports
     * false here, unlike in getHeldDecoders.
     */
    fun isHeld(index: Int) =  holders[index]?.let { it.getStartTime() >= 0 && it.isHeld() } == true

    fun clearHeld() {
        for(i in holders.values) i.setHeld(false)
    }

    fun getHeldDecoders() = holders.values.run {
        mapNotNull { holder ->
            holder.decoder.takeIf { holder.isHeld() }
        }
    }

    fun getActiveDecoders() = holders.values.run {
        mapNotNull { holder ->
            holder.decoder.takeIf { holder.getStartTime() >= 0 }
        }
    }

    fun getAllDecoders() = holders.values.map { it.decoder }

    fun isEmpty() = holders.isEmpty()


    private data class DecoderHolder(
        val decoder: ClipSettings,
    ) {
        private var held = false
        private var startTime: Long? = null

        private val disposables = CompositeDisposable()

        fun addDisposable(d: Disposable) {
            disposables.add(d)
        }

        fun dispose() {
            reset()
            disposables.dispose()
        }

        fun clearDisposables() = disposables.clear()

        // -1 marks not started; getActiveDecoders and isHeld treat any value of 0 or more as
        // started.
        fun getStartTime() = startTime ?: -1

        fun isHeld() = held

        fun start(keepHeld: Boolean) {
            this.startTime = System.nanoTime()
            if (keepHeld.not()) held = false
        }

        fun setHeld(held: Boolean) {
            this.held = held
        }

        fun reset() {
            startTime = null
            held = false
        }

        override fun toString() = "Holder(decoder=$decoder)"
    }
}
