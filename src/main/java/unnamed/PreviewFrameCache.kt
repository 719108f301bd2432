/*
 * Keeps, for each media hash, two decoded-on-demand YUV preview frames taken at the trim start and
 * trim end of a video. extractPreviewFrames checks space and media type, skips work when the
 * stored pair still matches the trim bounds, deletes old files, extracts new frames with
 * VideoFrameExtractor and stores a Holder per result. getFrame then picks the stored frame closest
 * to a requested time, and Holder.decodeFrame loads its YUV file into a reused DecodedFrame.
 * frameMap is the shared state, and getFrame returns null for a hash until an extraction has
 * stored frames.
 */
package unnamed

import android.graphics.Rect
import android.util.Log
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.decoder.YuvFrameIo
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs

class PreviewFrameCache(
	internalFileProvider: FileCachePaths,
) {
  val fileProvider = internalFileProvider
  /**
   * Keyed by media hash; slot 0 holds the trim-start frame and slot 1 the trim-end frame.
   */
  private val frameMap = mutableMapOf<Int, Array<Holder?>>()
  val executor: ExecutorService = Executors.newSingleThreadExecutor()


  private fun storeFrame(
    hash: Int,
    frameResult: VideoFrameExtractor.Result,
    bufferWidth: Int,
    bufferHeight: Int,
    cropRect: Rect?,
    rotation: Int,
    isFirst: Boolean,
    fileProvider: FileCachePaths,
  ) {
    if (frameMap[hash] == null) {
      frameMap[hash] = arrayOfNulls(2)
    }

    val holder = Holder(
      internalFileProvider = fileProvider,
      infoHash = hash,
      outpath = frameResult.outpath,
      width = frameResult.width,
      height = frameResult.height,
      presentationTime = frameResult.presentationTimeUs,
      bufferWidth = bufferWidth,
      bufferHeight = bufferHeight,
      cropRect = cropRect,
      rotation = rotation,
    )
    // A later call with the same isFirst value replaces that slot's holder.
    frameMap[hash]!![if (isFirst) 0 else 1] = holder
  }

  /**
   * Empty slots are skipped, and a hash with no entry gives null.
   */
  private fun findNearestFrame(hash: Int, presentationTime: Long): Holder? {
    val frames = frameMap[hash] ?: return null
    var minDiff = Long.MAX_VALUE
    var nearestFrame: Holder? = null

    for (frame in frames) {
      if (frame == null) continue

      // With the two slots, start at 0 and end at 5_000_000 and a query of 4_000_000 give diffs of
      // 4_000_000 and 1_000_000, so the end frame is returned.
      val diff = abs(frame.presentationTime - presentationTime)
      if (diff < minDiff) {
        nearestFrame = frame
      }
      minDiff = diff
    }
    if (nearestFrame != null) {
      Log.d(TAG, "frame:${nearestFrame.presentationTime}")
    }
    return nearestFrame
  }

  /**
   * True only when both slots are filled and each lies within three frame durations of its trim
   * bound.
   */
  private fun hasValidFramePair(
    hash: Int,
    startTime: Long,
    endTime: Long,
  ): Boolean {
    val frames = frameMap[hash] ?: return false
    if (frames.size != 2) return false

    return frames[0]?.isNearTime(startTime) == true &&
            frames[1]?.isNearTime(endTime) == true
  }

  @Throws(IOException::class)
  fun extractPreviewFrames(mediaInfo: MediaPlayInfo) {
    // No extraction happens when the free-space check fails or the media is not a video, and
    // frameMap is left as it was.
    if (!FileCachePaths.hasFreeExternalSpace(500L)) return
    if (mediaInfo.videoResolution.mediaType != MediaItemType.VIDEO) return
    val startTime = mediaInfo.trimInfo.trimStartTimeUs
    val endTime = mediaInfo.trimInfo.trimEndTimeUs
    val timestamps = mutableListOf(startTime, endTime)

    // Avoids re-extracting when the trim bounds moved by less than the isNearTime tolerance.
    if (hasValidFramePair(mediaInfo.hash, startTime, endTime)) {
      Log.d(TAG, "extract skip. already valid")
      return
    }

    // Removes files of the previous pair before new files are written.
    deleteFrames(mediaInfo)

    val req = PresentationTimeSelector.ListTimeSelector(
      filePath = mediaInfo.filepath,
      outDirPath = { fileProvider.getPipPreviewDir() + "/" + it },
      outFilePath = { index, time ->
        fileProvider.getPipPreviewPath(index, time)
      },
      presentationTimeUsList = timestamps,
    )

    val extractor = VideoFrameExtractor(
      mediaInfo,
      req,
      false,
      PtsProvider.getPtsProvider()
    )

    // Filled by the onBufferSizeChanged callback; whatever values it last set are stored in both
    // holders.
    var bufferWidth: Int = 0
    var bufferHeight: Int = 0
    var cropRect: Rect? = null
    var rotation: Int = 0

    val extractResult = extractor.extractFrames(
      internalFileProvider = fileProvider,
      onBufferSizeChanged = { w, h, frame ->
        bufferWidth = w
        bufferHeight = h
        cropRect = frame?.cropRect
        rotation = frame?.orientation ?: 0
      },
    )

    if (extractResult.isNullOrEmpty()) {
      Log.e(TAG, "pip preview extract result is empty")
      return
    }

    // The first result in the map's iteration order goes to slot 0, and every later result goes to
    // slot 1, replacing the one before it.
    var i = 0
    extractResult.values.forEach { result ->
      Log.d(
        TAG, "pip preview frame result w:${result.width}, " +
                "h:${result.height}, " +
                "${result.outpath}, " +
                "bufferW:$bufferWidth, " +
                "h:$bufferHeight, " +
                "cropRect:$cropRect"
      )
      storeFrame(
        mediaInfo.hash,
        result,
        bufferWidth,
        bufferHeight,
        cropRect,
        rotation,
        i == 0,
        fileProvider
      )
      i++
    }
  }

  fun getFrame(
    mediaInfo: MediaPlayInfo,
    time: Long,
  ): Holder? {
    val frame = findNearestFrame(mediaInfo.hash, time)
    if (frame == null) Log.d(TAG, "frame is null")
    return frame
  }

  /**
   * Looks up the split-path file, not the per-frame preview path, and returns null when it does
   * not exist.
   */
  fun getCachedFile(mediaInfo: MediaPlayInfo): File? {
    val cachepath = fileProvider.getPipSplitPath(mediaInfo.hash)
    val cachefile = File(cachepath)
    return if (cachefile.exists()) cachefile else null
  }

  /**
   * Drops all in-memory holders and the whole preview directory; exceptions are printed, not
   * rethrown.
   */
  fun clearCache() {
    frameMap.clear()
    try {
      val baseDir = File(fileProvider.getPipPreviewDir())
      if (baseDir.exists() && baseDir.isDirectory) {
        baseDir.deleteRecursively()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Two separate guards, so a failure on the split file does not stop the per-frame deletions;
   * frameMap entries stay in place.
   */
  fun deleteFrames(mediaInfo: MediaPlayInfo) {
    runCatching {
      val cachepath = fileProvider.getPipSplitPath(mediaInfo.hash)
      val cachefile = File(cachepath)
      if (cachefile.exists()) {
        FileUtils2.deleteFile(cachepath)
      }
    }
    try {

      val frames = frameMap[mediaInfo.hash] ?: return
      frames.forEach { frame ->
        if (frame == null) return@forEach
        // The path is rebuilt from hash and presentation time in the same way Holder.decodeFrame
        // builds it.
        FileUtils2.deleteFile(fileProvider.getPipPreviewPath(frame.infoHash, frame.presentationTime))
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  companion object {
    private val TAG = PreviewFrameCache::class.java.simpleName
  }

  data class Holder(
    private val internalFileProvider: FileCachePaths,
    val infoHash: Int,
    private val outpath: String,
    private val width: Int,
    private val height: Int,
    val presentationTime: Long,
    val bufferWidth: Int,
    val bufferHeight: Int,
    val cropRect: Rect?,
    private val rotation: Int,
  ) {

    /**
     * Created on first decode and reused afterwards, so each call hands back the same object with
     * its planes refilled.
     */
    private var decoder: DecodedFrame? = null

    fun decodeFrame(): DecodedFrame? {
      val filepath = internalFileProvider.getPipPreviewPath(infoHash, presentationTime)
      val yuvFile = File(filepath)
      if (!yuvFile.exists()) return null

      if (decoder == null) {
        // Luma plane of width times height bytes plus two quarter-size chroma planes, as in 4:2:0
        // YUV; 1280x720 gives 921600 and 230400.
        val yLen = bufferWidth * bufferHeight
        val uvLen = yLen / 4
        decoder = DecodedFrame(
          yLen, uvLen, uvLen
        ).apply {
          mediaPlayInfoKey = this@Holder.infoHash
        }
      }

      // Planes and metadata are refreshed on every call before the file is loaded into them.
      val outputData = decoder!!.prepareAndGetPlanes(bufferWidth, bufferHeight)
      decoder!!.setPosition(presentationTime)
      decoder!!.size = SizeCompat(bufferWidth, bufferHeight)
      decoder!!.cropRect = cropRect
      decoder!!.orientation = rotation

      // Returns null when the file is missing or YuvFrameIo.loadYuvFile reports failure.
      return if (
        YuvFrameIo.loadYuvFile(
          filepath,
          bufferWidth,
          bufferHeight,
          outputData.first,
          outputData.second,
          outputData.third
        )
      ) {
        return decoder
      } else {
        null
      }
    }

    /**
     * The tolerance is strict: a difference of exactly three frame durations does not count as
     * near.
     */
    fun isNearTime(time: Long): Boolean =
      abs(time - presentationTime) < TrimConstant.ONE_FRAME_DURATION * 3
  }
}
