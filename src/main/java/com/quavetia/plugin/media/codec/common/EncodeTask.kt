/*
 * Captures all arguments of one extraction run so the run can be handed to an executor. The Ref
 * holders and the CompositeDisposable are shared instances, so any value stored in them during the
 * run is seen by the caller holding the same objects.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.model.MediaPlayInfo
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import io.reactivex.disposables.CompositeDisposable

/**
 * Runs [VideoThumbnailCache.runExtractionTask] with the captured arguments.
 */
class EncodeTask(
	val info: MediaPlayInfo,
	val duration: Double,
	val encoder: VideoThumbnailCache,
	val keepSource: Boolean,
	val cancelFlag: Ref.IntRef,
	val listener: CompositeDisposable,
	val onDone: Function0<*>,
	val startTime: Ref.LongRef,
	val samples: FloatArray,
	val maxFrames: Int,
	val onProgress: Function1<*, *>,
	val resultCode: Ref.IntRef,
) : Runnable {
	override fun run() {
		// Runs on whichever thread calls run, passing the arguments in constructor order.
		VideoThumbnailCache.runExtractionTask(
			this.info,
			this.duration,
			this.encoder,
			this.keepSource,
			this.cancelFlag,
			this.listener,
			this.onDone,
			this.startTime,
			this.samples,
			this.maxFrames,
			this.onProgress,
			this.resultCode,
		)
	}
}
