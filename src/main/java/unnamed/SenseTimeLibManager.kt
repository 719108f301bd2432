/*
 * Keeps a downloaded license library file in step with the server. fetchLibGroup asks the API for
 * the library group, downloads the named file when the stored name or the file does not match, and
 * records the CDN prefix and name. ensureLibDownloaded reuses those recorded values for its own
 * download. resolveLicensePath turns the installed name into a local path, or falls back to a
 * bundled asset.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ModelDownloadTask
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.DownloadableLibGroup
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.data.local.LibPrefs
import java.io.File

class SenseTimeLibManager @Inject constructor() {
    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var appPrefs: AppPreferences

    private val libPrefs = LibPrefs.getInstance(StuckyiApplication.getContext())

    companion object {
        // Only a path that existed when checked is cached; the asset fallback is never cached, so
        // the file check repeats on every call until a download succeeds.
        private var cachedLicensePath: String? = null

        private const val SENSETIME_KEY = "sensetime"

        fun resolveLicensePath(): String {
            return cachedLicensePath?.let { cachedLicensePath!! }
                ?: let {
                    val defaultPath = StoragePaths.licensePath + LibPrefs.getInstance(StuckyiApplication.getContext()).senseTimeName.get()
                    if (File(defaultPath).exists()) {
                        cachedLicensePath = defaultPath
                        return defaultPath
                    }
                    return "asset://SenseME.lic"
                }
        }
    }

    fun ensureLibDownloaded(): Single<Boolean> {

        val downloadLicenseCdnPrefix: String = libPrefs.downloadLicenseCdnPrefix.get()
        val senseTimeName: String = libPrefs.downloadSenseTimeName.get()

        // Keeps only the last path segment as the local file name; for example, "libs/v2/a.lic" is
        // saved as "a.lic", while the download URL still uses the full name.
        val splitSenseTimeName = senseTimeName.split("/").last() ?: senseTimeName

        // Emits true only when a download ran and produced the file, and false both when the file
        // was already present and when the download failed. The download runs on subscription, on
        // whatever scheduler the caller uses.
        return if (!isLibPresent(splitSenseTimeName)) Single.fromCallable {
            downloadSenseTimeLib(downloadLicenseCdnPrefix + senseTimeName, splitSenseTimeName)
        } else Single.just(false)
    }

    fun fetchLibGroup(): Maybe<DownloadableLibGroup> {
        return stuckyiApi.libFiles(stuckyiDeviceInfo.getUserAgent())
            .flatMapMaybe { response ->
                response.body()?.result?.let {
                    return@flatMapMaybe Maybe.just(it)
                } ?: return@flatMapMaybe Maybe.empty<DownloadableLibGroup>()
            }
            .subscribeOn(Schedulers.io())
            .flatMap { libGroup ->
                Maybe.fromCallable { libGroup.applyLibPrefs() }
            }
    }

    /**
     * The previously recorded file is deleted, and the preferences are updated, only after the new
     * file exists; a failed download leaves both as they were.
     */
    private fun downloadSenseTimeLib(senseTimeUrl: String, saveFileName: String): Boolean {
        val senseTimeLibPreviousPath: String = libPrefs.senseTimeName.get()
        val senseTimeLibPreviousPathFile = File(StoragePaths.licensePath + "/" + senseTimeLibPreviousPath)
        val senseTimeNameFile = File(StoragePaths.licensePath + "/" + saveFileName)

        ModelDownloadTask(
            senseTimeUrl,
            File(StoragePaths.licensePath),
            saveFileName
        ).run()

        return when {
            senseTimeNameFile.exists() -> {
                if (senseTimeLibPreviousPathFile.exists()) senseTimeLibPreviousPathFile.delete()
                libPrefs.senseTimeName.set(saveFileName)
                libPrefs.licenseCdnPrefix.set(senseTimeUrl)
                return true
            }
            else -> false
        }
    }

    private fun isLibPresent(senseTimeName: String): Boolean {
        val currentSenseTimeName: String = libPrefs.senseTimeName.get()
        // The recorded name must match and the file must exist, so a deleted file causes a new
        // download.
        return currentSenseTimeName == senseTimeName
                && File(StoragePaths.licensePath + "/" + senseTimeName).exists()
    }

    /**
     * Runs any download synchronously inside the Maybe's callable. It then stores the prefix and
     * full name even when the download failed, so ensureLibDownloaded can try again later.
     */
    private fun DownloadableLibGroup.applyLibPrefs(): DownloadableLibGroup {
        libs
            ?.let { libs -> libs[SENSETIME_KEY] }
            ?.let { senseTimeName ->
                val splitSenseTimeName = senseTimeName.split("/").last() ?: senseTimeName

                if (!isLibPresent(splitSenseTimeName)) {
                    downloadSenseTimeLib(
                            cdnPrefix + senseTimeName,
                            splitSenseTimeName
                    )
                }

                libPrefs.downloadLicenseCdnPrefix.set(cdnPrefix)
                libPrefs.downloadSenseTimeName.set(senseTimeName)
            }

        return this
    }
}
