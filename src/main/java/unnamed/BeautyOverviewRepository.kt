/*
 * Loads beauty and makeup overview data as RxJava Singles. The asset and cached-file loads go
 * through a BeautyDataSource, and the result is written back as pretty-printed JSON under the
 * storage cache path when that path is non-empty. The combined load reads two JSON files from the
 * cache path and parses them with Gson, putting empty model objects in place of missing data.
 * Every disk access is deferred until subscription, and no scheduler is chosen here.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fendezo.common.beauty.BeautyManager
import com.fendezo.common.beauty.BeautyPaths
import com.fendezo.common.beauty.domain.model.BeautyData
import com.fendezo.common.beauty.domain.model.BeautyOverview
import com.fendezo.common.beauty.domain.model.MakeupData
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * BeautyOverview repository
 * It used to read beautyOverview from files.
 */
class BeautyOverviewRepository(
    private val context: Context?,
    private val location: BeautyManager.Location
) {
    /**
     * readJson returns an empty string for a missing file, and Gson yields null for empty input,
     * so a missing file ends up as a default BeautyData or MakeupData rather than an error.
     */
    private fun parseOverview(jsonBeauty: String?, jsonMakeup: String?): BeautyOverview {
        val info: BeautyOverview = BeautyOverview()
        var beautyData: BeautyData? =
            Gson().fromJson(jsonBeauty, BeautyData::class.java)

        // Gson().fromJson() returns null if the parameter is null.
        if (beautyData == null) {
            beautyData = BeautyData()
        }
        info.beautyData = beautyData
        var makeupData: MakeupData? =
            Gson().fromJson(jsonMakeup, MakeupData::class.java)

        // Gson().fromJson() returns null if the parameter is null.
        if (makeupData == null) {
            makeupData = MakeupData()
        }
        info.makeupData = makeupData
        return info
    }

    /**
     * It creates an overview by the [AssetBeautyDataSource].
     */
    fun loadFromAssets(locale: BeautyManager.Locale): Single<BeautyOverview> {
        // The !! throws NullPointerException when the repository was built with a null context,
        // and it does so at call time, not through the Single's error path.
        val loader: BeautyDataSource = AssetBeautyDataSource(
            context!!, locale, location
        )
        return createLoadSingle(loader)
    }

    /**
     * It loads an overview by the loader and saves it to the storage.
     */
    private fun createLoadSingle(loader: BeautyDataSource): Single<BeautyOverview> {
        // Nothing is read until subscription, and an exception thrown by loader.load() reaches the
        // subscriber as onError.
        return Single.fromCallable { loadFromLoader(loader) }
    }

    private fun loadFromLoader(loader: BeautyDataSource): BeautyOverview {
        val beauty: BeautyOverview = loader.load()
        // The save runs before the value is emitted, so subscribers get the overview only after
        // both files have been written or their write errors discarded.
        saveOverview(beauty, loader)
        return beauty
    }

    private fun saveOverview(beautyOverview: BeautyOverview, loader: BeautyDataSource) {
        // Save if storage is only available.
        if (!TextUtils.isEmpty(BeautyPaths.getStorageCachePath())) {
            // Both files go into the same storage cache directory, and the file names come from
            // the loader.
            val beautyFile = File(
                BeautyPaths.getStorageCachePath(), loader.beautyFileName()
            )
            writeJson(beautyOverview.beautyData, beautyFile)
            val makeupFile = File(
                BeautyPaths.getStorageCachePath(), loader.makeupFileName()
            )
            writeJson(beautyOverview.makeupData, makeupFile)
        }
    }

    private fun writeJson(data: Any?, file: File) {
        // Create directory that is not existing.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // A new pretty-printing Gson is built for each write, and null data is serialized as the
        // text null.
        val gson: Gson = GsonBuilder()
            .setPrettyPrinting()
            .create()
        val json: String = gson.toJson(data)
        writeText(file, json)
    }

    private fun writeText(file: File, text: String) {
        var out: BufferedWriter? = null
        try {
            // FileWriter replaces any existing content, and an IOException while opening or
            // writing is swallowed, so a failed save never fails the load.
            out = BufferedWriter(FileWriter(file))
            out.write(text)
        } catch (e: IOException) {
            // ignored.
        } finally {
            if (null != out) {
                out.close()
            }
        }
    }

    /**
     * It creates a overview by file cached.
     */
    fun loadFromCache(locale: BeautyManager.Locale): Single<BeautyOverview> {
        // Without an assets cache path this emits BeautyOverview.instance without disk access, while
        // loadCombinedOverview emits a fresh BeautyOverview().
        return if (TextUtils.isEmpty(BeautyPaths.getAssetsCachePath())) {
            Single.just(BeautyOverview.instance)
        } else {
            // Reads from the assets cache directory and, through createLoadSingle, also saves the
            // result to the storage cache.
            val loader: BeautyDataSource = FileBeautySource(
                File(BeautyPaths.getAssetsCachePath()),
                locale,
                location
            )
            createLoadSingle(loader)
        }
    }

    fun loadCombinedOverview(): Single<BeautyOverview> {
        // Both reads must succeed for zip to emit, and a missing file contributes an empty string,
        // which parseOverview turns into default data.
        return if (TextUtils.isEmpty(BeautyPaths.getCachePath())) Single.just(
            BeautyOverview()
        ) else Singles.zip(
            Single.fromCallable { readJson(beautyOverviewPath) },
            Single.fromCallable { readJson(makeupOverviewPath) }
        ) { beauty, makeup ->
            parseOverview(
                beauty, makeup
            )
        }
    }

    /**
     * Recomputed on every access from the current cache path; with cache path /x, the input to
     * getAbsoluteFilePath is /x/beauty_overview.
     */
    private val beautyOverviewPath: String
        private get() = BeautyFileUtils.getAbsoluteFilePath(BeautyPaths.getCachePath() + "/beauty_overview")
    private val makeupOverviewPath: String
        private get() = BeautyFileUtils.getAbsoluteFilePath(BeautyPaths.getCachePath() + "/makeup_overview")

    private fun readJson(path: String): String {
        val file = File(path)
        return if (file.exists()) file.readText() else ""
    }
}
