/*
 * Makes sure the font files that stickers and text layers need exist under the fonts directory,
 * and turns font names into Typeface objects. prepareStickerFonts stores the CDN prefix and user
 * agent, then collects every distinct remote font name from a sticker's items. It passes each name
 * to ensureFontDownloaded, which downloads and unzips the font on the calling thread when its file
 * is missing. Each ready font is recorded in in-memory status maps, which saveFontStatuses writes
 * to FontPrefs. fontSubject emits a name only after a download has just made that font available.
 */
package com.quavetia.stuckyi.common.component.util

import android.graphics.Typeface
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ZipValidator
import com.quavetia.stuckyi.data.local.FontPrefs
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.data.TextLayer
import com.quavetia.stuckyi.network.httpOk
import java.io.File
import java.util.Locale
import io.reactivex.android.schedulers.AndroidSchedulers
import okio.BufferedSink
import okhttp3.internal.closeQuietly
import unnamed.CodedException
import net.lingala.zip4j.unzip.UnzipUtil
import unnamed.StringUtils2
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import android.content.res.Resources.NotFoundException
import okio.buffer
import okio.sink
import okio.source
import io.reactivex.subjects.PublishSubject
import io.reactivex.Single
import okio.Source
import unnamed.StoragePaths
import unnamed.LazyStream
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader

object B612FontManager {

    /**
     * Set by prepareStickerFonts and ensureFontWithPrefix. FontDownloadTask reads it when it
     * builds the request, so it must be set before a download starts.
     */
    private var cdnPrefix: String = ""
    private var userAgent: String = ""

    /**
     * Per-font record of the ids (sticker ids, or -1) that have committed the font as ready; this
     * record is what gets persisted to FontPrefs.
     */
    class FontStatus(private var fontName: String) {
        private var fontIds: HashSet<Long>? = HashSet()

        fun getFontName2(): String {
            return fontName
        }

        fun getFontIds(): HashSet<Long> {
            // Recreates and keeps an empty set if the field is null, so callers can add to the
            // result without a null check.
            return fontIds ?: HashSet<Long>().also { fontIds = it }
        }

        fun recordTimestamp(timestamp: Long) {}

        override fun toString(): String {
            // Serializes the fontName and fontIds fields as JSON; used for the debug log in
            // commitFontReady.
            return Gson().toJson(this)
        }
    }

    private val fontNameToStatus = hashMapOf<String, FontStatus>()
    private val fontIdToStatus = hashMapOf<Long, FontStatus>()
    private var statusStore = FontPrefs.getInstance(StuckyiApplication.application)

    /**
     * Only fontNameToStatus is filled from storage; fontIdToStatus starts empty each time the
     * process runs.
     */
    init {
        statusStore.getFontStatuses().forEach { status ->
            fontNameToStatus[status.getFontName2()] = status
        }
    }

    @Keep
    private class CustomDataFontInfo {
        @SerializedName("fontNames")
        var fontNames: Array<String>? = null
    }

    /**
     * Expects JSON like {"fontNames":["a.ttf","b.ttf"]}. Malformed JSON, a missing or empty array,
     * or any other exception gives an empty list instead of an error.
     */
    private fun parseCustomFontNames(customData: String): List<String> {
        return try {
            val info = Gson().fromJson(customData, CustomDataFontInfo::class.java)
            if (EmptyUtil.isArrayEmpty(info.fontNames)) emptyList() else info.fontNames!!.toList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * A PublishSubject does not replay, so subscribers see only the fonts downloaded after they
     * subscribe.
     */
    private val fontSubject: PublishSubject<String> = PublishSubject.create()

    class FontDownloadTask(
        private val fontName: String
    ) : Runnable {

        private var fontDir: File = File(StoragePaths.fontsPath)
        // Downloaded next to the target file, for example fonts/a.ttf.zip for the font a.ttf, and
        // removed again after extraction.
        private var zipFile: File = File("${getFontFile(fontName).path}.zip")

        override fun run() {
            // A name such as "../x" resolves outside the fonts directory, so the task returns
            // without touching the network; the caller then finds no font file.
            if (!isWithinDir(zipFile, fontDir) || !isWithinDir(getFontFile(fontName), fontDir)) return
            try {
                fontDir.mkdirs()
                // Removes a leftover zip so the new download does not mix with stale bytes.
                zipFile.delete()
                downloadZip()
                unzipFont()
            } catch (e: Exception) {
                // Download and unzip failures are swallowed here; ensureFontDownloaded learns the
                // result only by checking whether the font file now exists.
                deleteZip()
            }
        }

        private fun deleteZip() {
            zipFile.delete()
        }

        private fun downloadZip() {
            val request =
                Request.Builder()
                    .url(getDownloadUrl())
                    .header("User-Agent", getUserAgent())
                    .build()

            val client = OkHttpClient()
            var sink: BufferedSink? = null
            var response: Response? = null
            try {
                response = client.newCall(request).execute()
                // Any status other than httpOk aborts before the zip file is created and carries
                // the status code in the exception.
                if (response.code != httpOk) throw CodedException(
                    "failed to download",
                    response.code
                )
                sink = zipFile.sink().buffer()
                sink.writeAll(response.body!!.source())
                response.body!!.close()
            } finally {
                // Runs on both success and failure, so the file sink and the HTTP response are
                // released even when the status check throws.
                sink?.closeQuietly()
                response?.closeQuietly()
            }
        }

        private fun unzipFont() {
            var zf: ZipFile? = null
            var inStream: Source? = null
            var outStream: BufferedSink? = null

            var ok: Throwable? = null

            try {
                zf = ZipFile(zipFile.path)
                val headers = zf.fileHeaders as List<FileHeader>

                // Checks the number of entries before any entry is extracted.
                ZipValidator.checkEntryCount(headers)

                for (header in headers) {
                    if (header == null) continue
                    // Only the entry whose name matches the font name, ignoring case, is
                    // extracted. An entry named "Roboto.TTF" matches fontName "roboto.ttf" and is
                    // written as fonts/roboto.ttf.
                    if (header.fileName.lowercase(Locale.getDefault()) != fontName.lowercase(Locale.getDefault())) continue
                    val destFile = File(fontDir, fontName)

                    ZipValidator.checkEntryPath(destFile, fontDir)

                    if (destFile.name != fontName) continue

                    val destDir = destFile.parentFile
                    if (!destDir.exists()) destDir.mkdirs()
                    try {
                        inStream = zf.getInputStream(header).source()
                        outStream = destFile.sink().buffer()

                        var totalWritten = 0L
                        // The size check runs on every chunk before it is written to destFile.
                        while (true) {
                            // Reads at most 8192 bytes straight into the sink's buffer, and
                            // emitCompleteSegments then writes the full segments to disk.
                            val read = inStream.read(outStream.buffer, 8192L)
                            if (read == -1L) break
                            totalWritten += read
                            ZipValidator.checkTotalLength(totalWritten)
                            outStream.emitCompleteSegments()
                        }
                    } finally {
                        ZipValidator.closeQuietly(inStream, outStream)
                        // Applies the entry's stored attributes to the extracted file after both
                        // streams are closed.
                        UnzipUtil.applyFileAttributes(header, destFile)
                    }
                }
            } catch (err: Throwable) {
                // The error is held rather than thrown so that the zip is still deleted, and any
                // partial font file is removed, before control leaves this method.
                ok = err
            } finally {
                ZipValidator.closeQuietly(inStream, outStream)
            }

            deleteZip()
            if (ok != null) getFontFile(fontName).delete()

            // A failed extraction leaves no font file, so it is reported as a missing font file.
            if (!getFontFile(fontName).exists()) throw NotFoundException("font file not found")
            ok?.let { throw it }
        }

        fun getDownloadUrl(): String {
            // The prefix is put in front of the path unchanged, so prefix "P" and font "a.ttf"
            // give "Pfont/a.ttf.zip"; any separator must already be at the end of the prefix.
            return String.format(Locale.US, "%sfont/%s.zip", getCdnPrefix(), fontName)
        }
    }

    // Every font is checked, even after an earlier one has failed.
    private fun ensureStickerFonts(sticker: Sticker): Boolean {
        // Starts true and is combined through checkFontReady, so it ends false if any single font
        // could not be made ready.
        var result = true
        LazyStream.fromIterable(sticker.items)
            .filter { isRemoteFontItem(it) }
            .flatMap { collectFontNames(it) }
            .distinct()
            .forEach { fontName -> result = checkFontReady(result, sticker, fontName) }
        return result
    }

    private fun isRemoteFontItem(item: StickerItem): Boolean {
        val drawType = item.drawType
        val location = item.location
        // Only script, text and caption items from a remote location take part. Local stickers
        // supply their fonts from assets or the fonts directory without downloading.
        return (drawType.isScript() || drawType.isText() || drawType.isCaption()) && location.isRemote()
    }

    private fun collectFontNames(item: StickerItem): LazyStream<String> {
        // Script items list their fonts in the JSON customData. Text and caption items take
        // fontName from their text layers and from the caption sticker.
        return if (item.drawType.isScript()) {
            LazyStream.of(item.customData)
                .filter { isCustomFontName(it) }
                .map { parseScriptFontNames(it) }
                .flatMap { toFontNameObservable(it) }
        } else {
            LazyStream.fromIterable(mutableListOf<String>().apply {
                // Keeps only text layers with a non-empty fontName; a null sticker or layer list
                // adds nothing.
                item.textSticker?.layers?.map { it as TextLayer }
                    ?.filter { it.isText && StringUtils2.isNotEmpty(it.fontName) }
                    ?.map { it.fontName }
                    ?.let { addAll(it) }

                item.captionSticker?.fontName?.let {
                    add(it)
                }
            })
        }
    }

    private fun isCustomFontName(customData: String): Boolean {
        return StringUtils2.isNotEmpty(customData)
    }

    private fun parseScriptFontNames(customData: String): List<String> {
        return B612FontManager.parseCustomFontNames(customData)
    }

    private fun toFontNameObservable(fontNames: List<String>): LazyStream<String> {
        return LazyStream.fromIterable(fontNames)
    }

    private fun checkFontReady(non: Boolean, sticker: Sticker, fontName: String): Boolean {
        // The non-short-circuit "and" always calls ensureFontDownloaded first, so a font still
        // gets downloaded after an earlier font has already failed.
        return ensureFontDownloaded(fontName, sticker.stickerId) and non
    }

    fun scheduleStatusSave() {
        // Saves the statuses from a subscription on the main thread; any error goes to
        // logCleanupError instead of being thrown.
        Single.just(Unit)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onCleanupDone(it) },
                { this.logCleanupError(it) }
            )
    }

    @Synchronized
    fun saveFontStatuses() {
        // Writes a snapshot of every per-font status. It is synchronized with commitFontReady so
        // the map does not change while it is copied.
        statusStore.setFontStatuses(fontNameToStatus.values.toList())
    }

    private fun onCleanupDone(it: Unit?) {
        saveFontStatuses()
    }

    private fun logCleanupError(error: Throwable?) {
        Log.d("B612FontManager", "cleanUpAndSyncNow Error == $error")
    }

    /**
     * Works like loadTypeface, but decides between the local and remote branches from the location
     * of the sticker that owns the layer. It returns null when no file is found or when any step
     * throws.
     */
    fun loadLayerTypeface(layer: TextLayer): Typeface? {
        val fontName = layer.fontName
        var typeface: Typeface? = null

        try {
            if (fontName == "system_default_font") {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            } else if (layer.owner.owner.location.isLocal()) {
                if (StickerHelper.isAsset(fontName)) {
                    typeface = Typeface.createFromAsset(
                        StuckyiApplication.application.assets,
                        StickerHelper.getAssetPath(fontName)
                    )
                } else {
                    val fontFile = File(StoragePaths.fontsPath, fontName)

                    if (fontFile.exists()) {
                        typeface = Typeface.createFromFile(fontFile)
                    }
                }
            } else {
                // For remote stickers, a downloaded font is tried first and a file of the same
                // name in the system fonts directory second. Both paths must resolve inside their
                // base directory.
                val remoteFontFile = getFontFile(fontName)
                if (isWithinDir(remoteFontFile, File(StoragePaths.fontsPath)) && remoteFontFile.exists()) {
                    typeface = Typeface.createFromFile(remoteFontFile)
                } else {
                    val fontFile = File(StoragePaths.systemFontsPath, fontName)

                    if (isWithinDir(fontFile, File(StoragePaths.systemFontsPath)) && fontFile.exists()) {
                        typeface = Typeface.createFromFile(fontFile)
                    }
                }
            }
        } catch (_: Exception) {}

        return typeface
    }

    /**
     * Same lookup as loadLayerTypeface, with the local or remote choice passed in by the caller.
     */
    fun loadTypeface(fontName: String, isLocal: Boolean): Typeface? {
        var typeface: Typeface? = null

        try {
            if (fontName == "system_default_font") {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            } else if (isLocal) {
                if (StickerHelper.isAsset(fontName)) {
                    typeface = Typeface.createFromAsset(
                        StuckyiApplication.application.assets,
                        StickerHelper.getAssetPath(fontName)
                    )
                } else {
                    val fontFile = File(StoragePaths.fontsPath, fontName)

                    if (fontFile.exists()) {
                        typeface = Typeface.createFromFile(fontFile)
                    }
                }
            } else {
                val remoteFontFile = getFontFile(fontName)
                if (isWithinDir(remoteFontFile, File(StoragePaths.fontsPath)) && remoteFontFile.exists()) {
                    typeface = Typeface.createFromFile(remoteFontFile)
                } else {
                    val fontFile = File(StoragePaths.systemFontsPath, fontName)

                    if (isWithinDir(fontFile, File(StoragePaths.systemFontsPath)) && fontFile.exists()) {
                        typeface = Typeface.createFromFile(fontFile)
                    }
                }
            }
        } catch (_: Exception) {}

        return typeface
    }

    @Synchronized
    fun ensureFontDownloaded(fontName: String, stickerId: Long): Boolean {
        when {
            // An empty name or the system default font needs no file, so it counts as ready
            // without recording any status.
            fontName.isEmpty() -> return true
            fontName == "system_default_font" -> return true
            isFontFileReady(fontName) -> {
                commitFontReady(fontName, stickerId)
                return true
            }
            else -> {
                // The download blocks the caller and holds this object's lock, so concurrent
                // requests for fonts are handled one at a time.
                FontDownloadTask(fontName).run()

                return if (isFontFileReady(fontName)) {
                    commitFontReady(fontName, stickerId)
                    fontSubject.onNext(fontName)
                    true
                } else {
                    false
                }
            }
        }
    }

    fun ensureFontWithPrefix(fontName: String, cdnPrefix: String): Boolean {
        this.cdnPrefix = cdnPrefix
        // Uses -1 as the id because there is no sticker to record.
        return ensureFontDownloaded(fontName, -1)
    }

    fun prepareStickerFonts(
        cndPrefix: String,
        userAgent: String,
        sticker: Sticker,
        installing: Boolean
    ): Single<Unit> {
        // Stored on the shared object before any download, so later calls that do not pass a
        // prefix reuse this value.
        this.cdnPrefix = cndPrefix
        this.userAgent = userAgent

        // Missing fonts cause an error only while installing a sticker whose id is not protected.
        // In every other case the Single succeeds, and the text falls back to whatever
        // loadTypeface returns.
        return if (ensureStickerFonts(sticker)) {
            Single.just(Unit)
        } else if (installing) {
            if (StoragePaths.isProtectedId(sticker.stickerId)) {
                Single.just(Unit)
            } else {
                Single.error(Throwable("can't download font"))
            }
        } else {
            Single.just(Unit)
        }
    }

    @Synchronized
    fun commitFontReady(fontName: String, id: Long) {
        val status = fontNameToStatus.getOrPut(fontName) { FontStatus(fontName) }
        // The id set ignores duplicates, so committing the same font for the same sticker twice
        // changes nothing.
        status.getFontIds().add(id)
        status.recordTimestamp(System.currentTimeMillis())

        // Keeps the first status mapped to an id. A sticker with two fonts therefore stays mapped
        // to whichever font committed first.
        if (!fontIdToStatus.containsKey(id)) {
            fontIdToStatus[id] = status
        }

        Log.d("b612FontManager", "=== commitReady $status")
    }

    fun isFontFileReady(fontName: String?): Boolean {
        // A null or empty name is never ready, which also keeps getFontFile from being called with
        // null here.
        return if (StringUtils2.isNullOrEmpty(fontName)) false else getFontFile(fontName).exists()
    }

    fun getCdnPrefix(): String {
        return cdnPrefix
    }

    fun getFontFile(fontName: String?): File {
        // Throws NullPointerException for a null name. Callers must pass a name, and
        // isFontFileReady checks for that first.
        return File(StoragePaths.fontsPath, fontName!!)
    }

    private fun isWithinDir(file: File, baseDir: File): Boolean {
        return try {
            val basePath = baseDir.canonicalFile.path
            // Appending the separator means the base directory itself, or a sibling such as
            // fonts2/a.ttf, does not count as inside fonts. Canonical paths resolve ".." and
            // symlinks before the comparison.
            file.canonicalFile.path.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    fun getFontSubject(): PublishSubject<String> {
        return fontSubject
    }

    fun getUserAgent(): String {
        return userAgent
    }
}
