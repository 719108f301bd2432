package unnamed

import com.fendezo.common.beauty.BeautyManager
import com.fendezo.common.beauty.domain.model.BeautyData
import com.fendezo.common.beauty.domain.model.BeautyOverview
import com.fendezo.common.beauty.domain.model.MakeupData
import com.google.gson.Gson

/**
 * Reads the beauty and makeup settings of one screen (location) for one locale. The files sit in
 * a folder per locale ("<locale dir>/<file name>"); a locale without its own file falls back to
 * the default locale's folder. Subclasses say where the folders are (assets, a directory).
 */
abstract class BeautyDataSource(
    protected val inputLocale: BeautyManager.Locale,
    protected val location: BeautyManager.Location
) {
    abstract fun hasFile(path: String): Boolean

    abstract fun readBeautyConfig(): String

    abstract fun readMakeupConfig(): String

    fun beautyFileName(): String = location.jsonFileName

    fun makeupFileName(): String = location.makeupJsonName

    protected val beautySubPath: String
        get() = localePath(beautyFileName())

    protected val makeupSubPath: String
        get() = localePath(makeupFileName())

    private fun localePath(fileName: String): String {
        val path = "${inputLocale.dirName}/$fileName"
        return if (hasFile(path)) path else "${BeautyManager.Locale.DEFAULT.dirName}/$fileName"
    }

    /**
     * An empty or unreadable file gives the empty data of its half; the other half is kept.
     */
    fun load(): BeautyOverview = BeautyOverview().apply {
        beautyData = Gson().fromJson(readBeautyConfig(), BeautyData::class.java) ?: BeautyData()
        makeupData = Gson().fromJson(readMakeupConfig(), MakeupData::class.java) ?: MakeupData()
    }
}
