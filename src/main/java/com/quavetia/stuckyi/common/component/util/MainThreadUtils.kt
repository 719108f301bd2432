package com.quavetia.stuckyi.common.component.util

import android.os.Handler
import android.os.Looper

class MainThreadUtils {
    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getMainHandler(): Handler = mainHandler

        /**
         * 메인 스레드가 아닌 다른 스레드에서 메인 스레드로 Runnable 을 post 한다.
         */
        @JvmStatic
        fun post(runnable: Runnable) {
            // Even a zero delay queues the runnable. It runs after the current main-loop message,
            // even when called on the main thread.
            postDelayed(runnable, 0)
        }

        @JvmStatic
        fun postDelayed(runnable: Runnable, millis: Long) {
            getMainHandler().postDelayed(runnable, millis)
        }

        /**
         * 메인 스레드에서 코드를 실행하기 위한 유틸. 이미 메인 스레드라면 바로 실행한다.
         */
        @JvmStatic
        fun runOnUiThread(runnable: Runnable) {
            // On the main thread, this runs synchronously before returning. Otherwise it runs
            // later, asynchronously.
            if (isMainThread()) {
                runnable.run()
            } else {
                post(runnable)
            }
        }

        @JvmStatic
        fun isMainThread() = Looper.getMainLooper() == Looper.myLooper()
    }
}
