@file:JvmName("KuruEngineWrapper_Kt")

package com.linecorp.kuru

import android.view.MotionEvent
import com.linecorp.kuru.utils.KuruLogging

private fun KuruEngineWrapper.ableToTouch(): Boolean {
    // A null touch state counts as touch disabled.
    val b = engineStatus.touchActivated.Y0() ?: false
    return b
}

fun KuruEngineWrapper.enabled(type: KuruEngineWrapper.CountType) = countTypes.contains(type)

fun KuruEngineWrapper.isMultiTouchMove(e: MotionEvent): Boolean {

    if (!ableToTouch()) return false

    if (!vm.isDown) return false

    // validation
    if (!vm.isValid(e, vm.actionIdx)) return false

    // mutli touch
    return e.pointerCount > vm.actionIdx + 1
}

fun KuruEngineWrapper.onTouchDown(e: MotionEvent): Boolean {

    if (!ableToTouch()) return false

    // validation
    if (!vm.isValid(e, e.actionIndex)) return false

    val v = vm.normalize(e, vm.actionIdx)
    // With the platform transform, the touch-area check is skipped.
    if (engineStatus.canTouch(v) || this.mUsePlatformTextureViewTransform) {
        // kuru touchDown
        kuruTouchDown(v.x, v.y, e.eventTime)

        // Move events are ignored until this is set.
        vm.isDown = true
        return true
    }

    KuruLogging.CUR_LOG.warn("v = $v is not touch area")

    return false
}

fun KuruEngineWrapper.onTouchMove(e: MotionEvent) {

    if (!ableToTouch()) return

    if (!vm.isDown) return

    // validation
    if (!vm.isValid(e, vm.actionIdx)) {
        return
    }

    // mutli touch
    if (e.pointerCount > vm.actionIdx + 1) {
        // The second finger is the pointer right after actionIdx.
        val v1 = vm.normalize(e, vm.actionIdx)
        val v2 = vm.normalize(e, vm.actionIdx + 1)
        kuruMultiTouchMove(v1.x, v1.y, v2.x, v2.y, e.eventTime)
        KuruLogging.K_LOG.info("kuruMultiTouchMove v1 = ${v1.toString()}, v2 = ${v2.toString()}")
        vm.multiTouchInvalid.d(true)
    } else {

        val v = vm.normalize(e, vm.actionIdx)
        kuruTouchMove(v.x, v.y, e.eventTime)
        KuruLogging.K_LOG.info("kuruTouchMove v = ${v.toString()}")
    }

}

fun KuruEngineWrapper.onTouchUp(e: MotionEvent) {

    if (!ableToTouch()) return

    // on release or cancel pass the pointer count, otherwise 1
    val pointerIndex = when (e.action) {
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> e.pointerCount
        MotionEvent.ACTION_POINTER_UP -> e.pointerCount
        else -> 1
    }
    kuruTouchUp(pointerIndex)
    // isDown stays set while more than one pointer is reported.
    if (pointerIndex == 1) {

        vm.isDown = false
    }
}
