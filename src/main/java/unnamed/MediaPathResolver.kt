package unnamed

import android.net.Uri
import android.webkit.URLUtil
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri

object MediaPathResolver {

    /**
     * Content URIs are converted with FFmpegKitConfig.getSafParameterForRead; any other URI is returned as its string.
     */
    fun resolvePath(uri: Uri): String {
        return if (URLUtil.isContentUrl(uri.toString())) {
            FFmpegKitConfig.getSafParameterForRead(PluginConfig.appContext, uri)
        } else {
            uri.toString()
        }
    }


    fun resolveFilePath(filepath: String): String {
        val fileUri = FileUri.getOrCreate(filepath)
        return if (fileUri.isContentUri()) {
            FFmpegKitConfig.getSafParameterForRead(PluginConfig.appContext, fileUri.uri)
        } else {
            filepath
        }
    }


    /**
     * Same check as resolveFilePath, but content paths go through getSafParameterForWrite instead of getSafParameterForRead.
     */
    fun resolveFileSafPath(filepath: String): String {
        val fileUri = FileUri.getOrCreate(filepath)
        return if (fileUri.isContentUri()) {
            FFmpegKitConfig.getSafParameterForWrite(PluginConfig.appContext, fileUri.uri)
        }
        else {
            filepath
        }
    }

    /**
     * For a path put inside single quotes in an ffmpeg command: each single quote closes the
     * quoting, adds an escaped quote and opens it again.
     */
    fun escapePath(path: String): String = path.replace("'", "'\\''")
}
