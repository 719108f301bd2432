/*
 * Forwards error and info events to RemoteLog and manages a native crash reporter loaded through
 * JNI. init starts RemoteLog once and subscribes to UserSession state, so a positive state starts
 * the native reporter and any other state releases it. Both native paths first ask isNativeInit
 * and do nothing if that call throws, which is what happens when the library load in the
 * companion's init block has failed. The project name from getProjectName is shared by the
 * RemoteLog and native setups.
 */
package com.quavetia.stuckyi.common.report.log

import android.app.Application
import android.util.Log
import com.quavetia.stuckyi.StuckyiApplication
import unnamed.BuildFlavor
import unnamed.DeviceDetails
import unnamed.NativeLibraryLoader
import unnamed.RemoteLog
import unnamed.ThriftConnectorFactory
import unnamed.UserSession

class NLog {
  companion object {

    private external fun initializeNative(
      server: String,
      port: Int,
      projectName: String,
      versionName: String,
      androidId: String,
      region: String,
      language: String,
      application: Application
    ): Int

    private external fun releaseNative()

    private external fun isNativeInit(): Boolean

    /**
     * Events are dropped silently until RemoteLog is initialized. The overload is chosen by which
     * optional arguments are non-null, so null extras never reach RemoteLog; for example,
     * extraField null with a throwable calls error(throwable, errorCode, message).
     */
    fun logError(
      errorCode: String,
      message: String,
      extraField: String? = null,
      throwable: Throwable? = null
    ) {
      if (RemoteLog.isInitialized()) {
        if (extraField != null) {
          if (throwable != null) {
            RemoteLog.error(throwable, errorCode, message, extraField)
          } else {
            RemoteLog.error(errorCode, message, extraField)
          }
        } else {
          if (throwable != null) {
            RemoteLog.error(throwable, errorCode, message)
          } else {
            RemoteLog.error(errorCode, message)
          }
        }
      }
    }

    /**
     * Same null-driven overload choice as logError, at info level.
     */
    fun logInfo(
      errorCode: String,
      message: String,
      extraField: String? = null,
      throwable: Throwable? = null
    ) {
      if (RemoteLog.isInitialized()) {
        if (extraField != null) {
          if (throwable != null) {
            RemoteLog.info(throwable, errorCode, message, extraField)
          } else {
            RemoteLog.info(errorCode, message, extraField)
          }
        } else {
          if (throwable != null) {
            RemoteLog.info(throwable, errorCode, message)
          } else {
            RemoteLog.info(errorCode, message)
          }
        }
      }
    }

    /**
     * The beta and China flags pick one of four names; for example, beta on the China flavor gives
     * stuckyi_cn_android_BETA.
     */
    private fun getProjectName(): String {
      return if (BuildFlavor.isBeta) {
        if (BuildFlavor.isChina) "stuckyi_cn_android_BETA" else "stuckyi_android_BETA"
      } else {
        if (BuildFlavor.isChina) "stuckyi_cn_android_REAL" else "stuckyi_android_REAL"
      }
    }

    fun init(application: StuckyiApplication) {
      // Returning here once RemoteLog is up also keeps repeated calls from adding more session
      // listeners.
      if (RemoteLog.isInitialized()) return

      observeNativeInit(application)

      val appVer = DeviceDetails.getVersionName(application.applicationContext)
      val projectName = getProjectName()
      val appUserId = DeviceDetails.getAndroidId()

      RemoteLog.setDebug(false)
      RemoteLog.init(
        application,
        "log-collector.example",
        ThriftConnectorFactory(),
        projectName,
        appVer,
        appUserId
      )
    }

    private fun observeNativeInit(application: StuckyiApplication) {
      UserSession.getInstance().addStateListener {
        handleInitState(application, it)
      }
    }

    // A positive state turns native crash reporting on, anything else turns it off
    private fun handleInitState(application: StuckyiApplication, state: Int) {
      if (state > 0) {
        initNativeLog(application)
      } else {
        releaseNativeLog()
      }
    }

    private fun initNativeLog(application: StuckyiApplication) {
      // stat stays null when the native call throws, so an unloaded library and an already running
      // reporter both return below without initializing.
      var stat: Boolean? = null
      try {
        stat = isNativeInit()
      } catch (throwable: Throwable) {
      }

      if (stat != null) {
        if (stat) {
          return
        }
      } else {
        return
      }

      val appVer = DeviceDetails.getVersionName(application.applicationContext)
      val projectName = getProjectName()
      val lang = DeviceDetails.getLocale().language
      val region = DeviceDetails.getCountryCode(application.applicationContext)
      val appUserId = DeviceDetails.getAndroidId()
      // The returned code is only written to logcat, and nothing retries on failure.
      val ret = initializeNative(
        "log-collector.example",
        80,
        projectName,
        appVer,
        appUserId,
        region,
        lang,
        application
      )
      Log.d("NLog", "ndk initialize ret:$ret")
    }

    private fun releaseNativeLog() {
      // Mirrors initNativeLog: release happens only when the native side reports itself
      // initialized.
      var stat: Boolean? = null
      try {
        stat = isNativeInit()
      } catch (throwable: Throwable) {
      }

      if (stat != null) {
        if (!stat) {
          return
        }
      } else {
        return
      }

      releaseNative()
    }

    /**
     * Runs when the companion is first touched, before any external call. A load failure is logged
     * rather than thrown, which leaves later native calls to fail inside the try blocks above.
     */
    init {
      try {
        NativeLibraryLoader.load(StuckyiApplication.getInstance(), "jni-nelo-crash")
      } catch (throwable: Throwable) {
        throwable.printStackTrace()
        Log.e("NLog", "loadLibrary fail:${throwable.message}")
      }
    }
  }
}
