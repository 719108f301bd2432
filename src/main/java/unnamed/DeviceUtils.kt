package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.StuckyiApplication

/**
 * Device and connection checks that need no caller context (the application context is used).
 */
object DeviceUtils {
    /** True when the active network is connected. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = StuckyiApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return cm?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun isOnline(): Boolean = isNetworkAvailable()

    /** Devices above the two lowest levels play store videos in place. */
    @JvmStatic
    fun isCapableDevice(): Boolean = !DeviceInfo.getDeviceLevel().isLevelBOrBelow()

    @JvmStatic
    fun isVideoPreviewSupported(): Boolean = isCapableDevice()

    /** Android 5 and later hide a notification's content on a secure lock screen when private. */
    @JvmStatic
    fun usePrivateVisibility(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /** From Android 7 a big-picture notification shows its content text when collapsed. */
    @JvmStatic
    fun useContentTextForBigPicture(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
