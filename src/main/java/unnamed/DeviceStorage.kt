/*
 * Gives rough byte estimates for encoded and raw video of a given size and duration, and reads
 * device heap, memory and external storage figures. hasEnoughStorage() checks the encoded estimate
 * against free space that StatFs reports for external storage.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.quavetia.plugin.media.codec.common.FrameCountEstimator
import com.quavetia.stuckyi.StuckyiApplication
import java.io.File

object DeviceStorage {

    /**
     * Duration is rounded up to whole seconds, and each second adds the per-second byte rate plus
     * 192000; 2,500,000 us counts as 3 s, giving 3 times the rate plus 576000.
     */
    fun estimateFileSize(encodedWidth: Int, encodedHeight: Int, durationInUs: Long): Long {
        // if the codec bitrate is "100" (bits per second), then if duration of the file is 8 seconds, estimated size of the output file will be 100 bits * 8 seconds
        val videoCodecBitrate =
            FrameCountEstimator.getMaxCount(encodedWidth, encodedHeight, 30.0) / 8 // bit to byte

        // result is in byte
        return ((videoCodecBitrate * Math.ceil(durationInUs / 1000000.0))
                + (192000 * Math.ceil(durationInUs / 1000000.0))).toLong()
    }

    /**
     * Uses integer division, so durations under one second give 0; 1920x1080 with 3 channels over
     * 2,500,000 us gives 777600 × 2 / 8 = 194400.
     */
    fun estimateRawSize(width: Int, height: Int, channel: Int, durationInUs: Long): Long {
        return (width * height * channel / 8L) * (durationInUs / 1000000) / 8L
    }

    fun readMemoryInfo(memInfo: ActivityManager.MemoryInfo) {
        val activityManager =
            StuckyiApplication.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memInfo)
    }

    /**
     * The VM's maximum heap minus the memory in use (total minus free): a 256 MB maximum with 100
     * MB total and 20 MB free leaves 176 MB.
     */
    fun freeHeapBytes(): Long {
        return Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
    }

    /**
     * Returns false when storage is not mounted, when the StatFs query throws, or when the free
     * bytes do not strictly exceed the estimate.
     */
    fun hasEnoughStorage(encodedWidth: Int, encodedHeight: Int, durationInUs: Long): Boolean {
        val spaceRequired: Long = estimateFileSize(encodedWidth, encodedHeight, durationInUs)
        try {
            if (!isExternalStorageMounted()) {
                return false
            }
            val path: File = Environment.getExternalStorageDirectory()
            val stats = StatFs(path.path)
            val blockSize = stats.blockSizeLong
            val availableBlocks = stats.availableBlocksLong
            val bytesAvailable: Long = blockSize * availableBlocks
            if (bytesAvailable > spaceRequired) return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
