/*
 * Upgrades stored app data when the version saved in preferences differs from the fixed current
 * version string, as one RxJava Maybe chain run on the io scheduler. The chain reads a (previous,
 * current) pair, updates notice flags, stops empty when the two match, and then passes the pair
 * through a fixed sequence of migration steps. Most steps act only when the previous version is
 * below their target and the current one is at or above it, comparing numbers built by
 * parseVersion. The saved version is overwritten only by the last step, so an error thrown inside
 * any step leaves the old version stored and the steps run again on the next call. Several steps
 * start their own subscriptions, which the chain does not wait for.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import android.util.Log
import androidx.room.migration.Migration
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.SampleProjectPrefs
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.local.model.SplashResult
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingInfo
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingRepository
import com.quavetia.stuckyi.push.DefaultPushHandler
import kotlin.math.pow

/**
 * Takes the helper that supplies the Room migrations and is told about each version change, in
 * getMigrationItems and migrateApiPrefs.
 */
class MigrationRunner(private val flavorMigrationHelper: SelectionCallback) {
    /**
     * Hands back the helper's Room Migration list unchanged, so the result may be null whenever
     * getItems returns null.
     */
    fun getMigrationItems(): List<Migration>? = flavorMigrationHelper.getItems()

    fun runMigrations(
        commonPrefs: CommonPrefs,
        apiPrefs: ApiPrefs,
        sampleProjectPrefs: SampleProjectPrefs,
        noticeSplashRepository: NoticeSplashManager,
        projectRepository: ProjectRepository,
        stickerRepository: StickerRepository,
        noticeRepository: ProjectNoticeManager,
        tokenChecker: DefaultPushHandler,
        abTestGroupSetter: FeatureFlagSource,
        menuSettingRepository: MenuSettingRepository,
        backgroundRepository: BackgroundRepository,
        filterRepository: FilterRepository,
        stuckyiPreference: AppPreferences
    ): Maybe<Unit> {
        // The order matters: applyVersionNotice sits before the filter, so it runs even when
        // nothing else does; the A/B step still sees the raw previous version, which may be empty;
        // every later step gets the pair after normalizeVersionPair. If the versions match, the
        // Maybe completes without a value. If they differ, it emits Unit after
        // markVersionMigrated. If any step throws, it also emits Unit, but the version is not
        // saved.
        return Single
            .fromCallable(
                { loadLatestVersion(commonPrefs) }
            )
            .doOnSuccess(
                {
                    // Receives the pair before normalization, so an empty stored version reaches
                    // updateNoticeFlags as empty and takes its first-run branch.
                    applyVersionNotice(noticeSplashRepository, noticeRepository, it)
                }
            )
            .filter(
                { areVersionsDifferent(it) }
            )
            .doOnSuccess(
                {
                    // Runs before normalizeVersionPair, so onPageChanged may receive an empty
                    // previous version rather than "1.7.0".
                    runAbTestGroupMigration(abTestGroupSetter, tokenChecker, it)
                }
            )
            .map(
                { normalizeVersionPair(it) }
            )
            .doOnSuccess(
                {
                    runApiMigration(apiPrefs, it)
                }
            )
            .doOnSuccess(
                {
                    // Only acts when the current version equals "1.1.0" exactly. It is placed
                    // before the other project steps because it can clear all project data.
                    migrateStickerEffectIds(projectRepository, stickerRepository, it)
                }
            )
            .doOnSuccess(
                {
                    runProjectMigration(projectRepository, it)
                }
            )
            .doOnSuccess(
                {
                    runCacheMigration161(it)
                }
            )
            .doOnSuccess(
                {
                    runTempFileMigration180(it)
                }
            )
            .doOnSuccess(
                {
                    runFontMigration(it)
                }
            )
            .doOnSuccess(
                {
                    runMenuSettingMigration(menuSettingRepository, it)
                }
            )
            .doOnSuccess(
                {
                    runCleanupMigration(it)
                }
            )
            .doOnSuccess(
                {
                    runBackgroundMigration(projectRepository, backgroundRepository, it)
                }
            )
            .doOnSuccess(
                {
                    runStickerFilterMigration(filterRepository, stickerRepository, it)
                }
            )
            .doOnSuccess(
                {
                    runFavoriteMigration(menuSettingRepository, it)
                }
            )
            .doOnSuccess(
                {
                    // Runs after applyVersionNotice, so when its version gate passes, the tooltip
                    // flags it writes replace the ones set at the start of the chain.
                    runNoticeMigration(stuckyiPreference, noticeSplashRepository, it)
                }
            )
            .doOnSuccess(
                {
                    runNoticeTypeMigration(noticeRepository, it)
                }
            )
            .doOnSuccess(
                {
                    // Not gated on the current version; see migrateSampleProjects for its
                    // inclusive lower-bound check.
                    runSampleProjectMigration(projectRepository, sampleProjectPrefs, it)
                }
            )
            .doOnSuccess(
                {
                    // Must stay the final doOnSuccess. Writing the current version earlier would
                    // let a later failing step be skipped for good, because the filter stops the
                    // chain once the stored and current versions match.
                    markVersionMigrated(commonPrefs, it)
                }
            )
            .map(
                { ignoreResult(it) }
            )
            .onErrorResumeNext(::recoverWithUnit)
            .subscribeOn(Schedulers.io())
    }

    private fun hideTemplatePopups(
        noticeSplashManager: NoticeSplashManager,
        templatePopups: List<SplashResult>
    ) {
        // Passes Long.MAX_VALUE as the second argument for every template popup id, one call per
        // popup. Nothing is filtered first.
        templatePopups.forEach { item ->
            noticeSplashManager.recordSplashShown(item.id, Long.MAX_VALUE)
        }
    }

    /**
     * The previous version is whatever the app-version preference holds; an empty value is treated
     * downstream as having no stored version. The current version is fixed in code.
     */
    private fun loadLatestVersion(commonPrefs: CommonPrefs): Pair<String, String> {
        val previousVersion: String = commonPrefs.getAppVersionPreference().get()
        // Every gated migration compares against this value, and "233.3.0" parses to 23300030000,
        // which is above all their targets. So the "current below target" early returns never fire
        // for this value.
        val currentVersion = "233.3.0"
        return previousVersion to currentVersion
    }

    /**
     * Plain string inequality, so "1.7" and "1.7.0" count as different even though they name the
     * same release.
     */
    private fun areVersionsDifferent(pair: Pair<String, String>): Boolean =
        pair.first != pair.second

    private fun normalizeVersionPair(pair: Pair<String, String>): Pair<String, String> {
        val (previousVersion, currentVersion) = pair
        // An empty previous version becomes "1.7.0". For example, ("", "233.3.0") becomes
        // ("1.7.0", "233.3.0"), so every migration targeting a version above 1.7.0 runs, and
        // migrateSampleProjects runs because its check is inclusive.
        val safePreviousVersion = previousVersion.ifEmpty { "1.7.0" }
        return safePreviousVersion to currentVersion
    }

    private fun runAbTestGroupMigration(
        abTestGroupSetter: FeatureFlagSource,
        tokenChecker: DefaultPushHandler,
        pair: Pair<String, String>
    ) {
        // Fire-and-forget: once observeEnabled signals a value or an error, onPageChanged gets
        // both versions. The returned subscription is discarded, and runMigrations moves on
        // without waiting for it.
        abTestGroupSetter
            .observeEnabled()
            .doOnEvent { _, _ ->
                tokenChecker.onPageChanged(pair.first, pair.second)
            }
            .subscribe()
    }

    private fun runApiMigration(
        apiPrefs: ApiPrefs,
        pair: Pair<String, String>
    ) {
        // Has no version gate, so it runs on every detected version change.
        migrateApiPrefs(
            previousVersion = pair.first,
            currentVersion = pair.second,
            apiPrefs = apiPrefs,
        )
    }

    private fun runProjectMigration(
        projectRepository: ProjectRepository,
        pair: Pair<String, String>
    ) {
        migrateGradientBackgroundNames(
            previousVersion = pair.first,
            currentVersion = pair.second,
            projectRepository = projectRepository,
        )
    }

    private fun runCacheMigration161(pair: Pair<String, String>) {
        migrateLegacyCacheBefore161(
            previousVersion = pair.first,
            currentVersion = pair.second,
        )
    }

    private fun runTempFileMigration180(pair: Pair<String, String>) {
        migrateTempFilesBefore180(
            previousVersion = pair.first,
            currentVersion = pair.second,
        )
    }

    private fun runFontMigration(pair: Pair<String, String>) {
        migrateFontDirectory(
            previousVersion = pair.first,
            currentVersion = pair.second,
        )
    }

    private fun runMenuSettingMigration(
        menuSettingRepository: MenuSettingRepository,
        pair: Pair<String, String>
    ) {
        migrateFavoriteMenuSettings(
            previousVersion = pair.first,
            currentVersion = pair.second,
            menuSettingRepository = menuSettingRepository,
        )
    }

    private fun runCleanupMigration(pair: Pair<String, String>) {
        cleanupLegacyFiles(
            previousVersion = pair.first,
            currentVersion = pair.second,
        )
    }

    private fun runBackgroundMigration(
        projectRepository: ProjectRepository,
        backgroundRepository: BackgroundRepository,
        pair: Pair<String, String>
    ) {
        migrateImportedBackgrounds(
            previousVersion = pair.first,
            currentVersion = pair.second,
            projectRepository = projectRepository,
            backgroundRepository = backgroundRepository,
        )
    }

    private fun runStickerFilterMigration(
        filterRepository: FilterRepository,
        stickerRepository: StickerRepository,
        pair: Pair<String, String>
    ) {
        migrateStickerFilterBefore124(
            previousVersion = pair.first,
            currentVersion = pair.second,
            filterRepository = filterRepository,
            stickerRepository = stickerRepository,
        )
    }

    private fun runFavoriteMigration(
        menuSettingRepository: MenuSettingRepository,
        pair: Pair<String, String>
    ) {
        migrateMenuSettingsBefore1250Favorites(
            previousVersion = pair.first,
            currentVersion = pair.second,
            menuSettingRepository = menuSettingRepository,
        )
    }

    private fun runNoticeMigration(
        stuckyiPreference: AppPreferences,
        noticeSplashManager: NoticeSplashManager,
        pair: Pair<String, String>
    ) {
        migrateTemplatePopupsBefore1290(
            previousVersion = pair.first,
            currentVersion = pair.second,
            stuckyiPreference = stuckyiPreference,
            noticeSplashManager = noticeSplashManager,
        )
    }

    private fun runNoticeTypeMigration(
        noticeRepository: ProjectNoticeManager,
        pair: Pair<String, String>
    ) {
        migrateNoticeMenuTypes(
            noticeRepository = noticeRepository,
            previousVersion = pair.first,
        )
    }

    private fun runSampleProjectMigration(
        projectRepository: ProjectRepository,
        sampleProjectPrefs: SampleProjectPrefs,
        pair: Pair<String, String>
    ) {
        migrateSampleProjects(
            previousVersion = pair.first,
            projectRepository = projectRepository,
            sampleProjectPrefs = sampleProjectPrefs,
        )
    }

    private fun markVersionMigrated(
        commonPrefs: CommonPrefs,
        pair: Pair<String, String>
    ) {
        // Stores the current version, not the normalized previous one. The next call then reads a
        // matching pair and stops at the filter.
        commonPrefs.getAppVersionPreference().set(pair.second)
    }

    private fun ignoreResult(pair: Pair<String, String>) {
        // no-op
    }

    /**
     * Swallows every error, without logging it, into a single Unit. Callers therefore cannot tell
     * a failed run from a completed one.
     */
    private fun recoverWithUnit(throwable: Throwable): Maybe<Unit> {
        return Maybe.just(Unit)
    }

    private fun pairProjectTrim(
        project: Project,
        projectTrim: ProjectTrim
    ): Pair<Project, ProjectTrim> = Pair(project, projectTrim)

    /**
     * Deletes the files a project references before removing its record. The record is removed
     * last, so a project with leftover files is never left without its record during the deletes.
     */
    private fun deleteProjectFiles(
        projectRepository: ProjectRepository,
        projectId: String,
        projectAndTrim: Pair<Project, ProjectTrim>
    ) {
        val (project, projectTrim) = projectAndTrim
        // Removes each item file, then the thumbnail. For every media entry in the trim, it
        // removes both the reversed and the normalized video files.
        project.items.forEach {
            FileUtils2.delete(it.path)
        }
        FileUtils2.delete(project.thumbnailPath)
        projectTrim.mediaPlayInfoList.forEach { info: MediaPlayInfo ->
            FileUtils2.delete(info.videoResolution.reverseFilePath)
            FileUtils2.delete(info.videoResolution.normalizedFilePath)
        }
        projectRepository.deleteProject(projectId)
    }

    /**
     * Ungated: the helper is told the version change, and then all stored ETags are reset on every
     * upgrade.
     */
    private fun migrateApiPrefs(
        previousVersion: String,
        currentVersion: String,
        apiPrefs: ApiPrefs,
    ) {
        flavorMigrationHelper.onSelectionChanged(previousVersion, currentVersion)
        apiPrefs.resetAllEtags()
    }

    private fun applyVersionNotice(
        noticeSplashManager: NoticeSplashManager,
        noticeRepository: ProjectNoticeManager,
        pair: Pair<String, String>,
    ) {
        updateNoticeFlags(
            previousVersion = pair.first,
            currentVersion = pair.second,
            noticeSplashManager = noticeSplashManager,
            noticeRepository = noticeRepository,
        )
    }

    /**
     * Three cases. If there is no stored version, both tooltip flags on the splash manager are
     * set. If there is a stored version that differs from the current one, only the like-tooltip
     * flag is set, and through the notice repository. If the two are equal, nothing changes.
     */
    private fun updateNoticeFlags(
        previousVersion: String,
        currentVersion: String,
        noticeSplashManager: NoticeSplashManager,
        noticeRepository: ProjectNoticeManager,
    ) {
        // previousVersion here has not gone through normalizeVersionPair, so emptiness still marks
        // a missing stored version.
        if (previousVersion.isNotEmpty()) {
            if (previousVersion != currentVersion) {
                noticeRepository.setNeedToShowTemplateLikeTooltip(true)
            }
        } else {
            noticeSplashManager.needToShowTemplateLikeTooltip = true
            noticeSplashManager.needToShowTemplateTooltip = true
        }
    }

    /**
     * Copies the sample files only when crossing 1.6.1. For example, from 1.6.0 (100060000) to
     * 233.3.0 it copies them; from 1.6.1 or later it returns at once.
     */
    private  fun migrateLegacyCacheBefore161(
        previousVersion: String,
        currentVersion: String,
    ) {
        val targetVersion = parseVersion("1.6.1")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        // The same two-sided gate recurs in every target-versioned migration below: skip if
        // already at or past the target, and skip if the current version has not reached it.
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        SampleProjects
            .copySampleFiles()
        Log.d(TAG, "migrateBefore161 targetVersion:$targetVersion, fromVersion:$parsedFromVersion, toVersion:$parsedToVersion")
    }

    /**
     * Removes the sticker thumbnail directory when crossing 1.8.0. A failure is printed and
     * swallowed, so the chain continues and the version is still saved.
     */
    private  fun migrateTempFilesBefore180(
        previousVersion: String,
        currentVersion: String,
    ) {
        val targetVersion = parseVersion("1.8.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        try {
            FileUtils2.delete(StoragePaths.stickerThumbPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the set of editor menus marked with a new badge from the previous version alone.
     * The removal at the 1.25.0 threshold runs after the two additions, so any version at or below
     * 1.25.0 ends with only FAVORITE. For example, from 1.20.0 STYLE and SOUND are added, then
     * removed, and FAVORITE is added.
     */
    private fun migrateNoticeMenuTypes(
        noticeRepository: ProjectNoticeManager,
        previousVersion: String,
    ) {
        val noticeMenuTypes = mutableSetOf<EditorMenuType>()
        val parsedPreviousVersion = parseVersion(previousVersion)
        val thresholdV170 = parseVersion("1.7.0")
        val thresholdV117 = parseVersion("1.17.0")
        val thresholdV121 = parseVersion("1.21.0")
        val thresholdV125 = parseVersion("1.25.0")
        if (parsedPreviousVersion <= thresholdV117) {
            noticeMenuTypes.add(EditorMenuType.STYLE)
        }
        if (parsedPreviousVersion <= thresholdV121) {
            noticeMenuTypes.add(EditorMenuType.SOUND)
        }
        if (parsedPreviousVersion <= thresholdV125) {
            noticeMenuTypes.remove(EditorMenuType.STYLE)
            noticeMenuTypes.remove(EditorMenuType.SOUND)
            noticeMenuTypes.add(EditorMenuType.FAVORITE)
        }
        // Always writes the set, so a previous version above 1.25.0 stores an empty set of names
        // and replaces any badges held before.
        noticeRepository.getEditMenuNewBadges().set(noticeMenuTypes.map { it.name }.toSet())
    }

    /**
     * When crossing 1.23.0, it rebuilds every imported background as a new BackgroundImport with
     * the same file path and type IMPORTED_IMAGE, registers it with the background repository, and
     * saves only the trims that changed.
     */
    private fun migrateImportedBackgrounds(
        previousVersion: String,
        currentVersion: String,
        projectRepository: ProjectRepository,
        backgroundRepository: BackgroundRepository,
    ) {
        val targetVersion = parseVersion("1.23.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        // blockingFirst(emptyList()) takes the first emitted list, or an empty list if the source
        // completes without emitting. The ids from that list are then reloaded one by one below.
        val projectTrimsToUpdate = projectRepository
            .getAllProjectTrims()
            .blockingFirst(emptyList())
            .mapNotNull { t ->
                var isUpdated = false
                // Each trim is loaded again by id and blocks the io thread. The reloaded copy is
                // the one changed and returned, not the list element.
                val eachProject = projectRepository
                    .loadProjectTrim(t.id)
                    .blockingGet()
                eachProject.mediaPlayInfoList.forEach { info ->
                    val backgroundData = info.transform.backgroundData
                    // Imported backgrounds are re-registered as imported images
                    val importedBackground = if (backgroundData is BackgroundImport) {
                        // Registration happens inside also, so each imported background is handed
                        // to importBackground before the trim that holds it is saved.
                        BackgroundImport(filePath = backgroundData.filePath).also {
                            it.importType = BackgroundImport.ImportType.IMPORTED_IMAGE
                            backgroundRepository.importBackground(it)
                        }
                    } else {
                        null
                    }
                    if (importedBackground != null) {
                        info.transform.backgroundData = importedBackground
                        isUpdated = true
                    }
                }
                // Trims with no imported background map to null and are dropped by mapNotNull, so
                // unchanged projects are not written back.
                if (isUpdated) {
                    eachProject
                } else {
                    null
                }
            }
        // Skips the upsert entirely when no trim changed.
        if (projectTrimsToUpdate.isNotEmpty()) {
            projectRepository.upsertProjectTrims(projectTrimsToUpdate)
        }
    }

    /**
     * When crossing 1.5.0, it replaces each gradient or pattern background with the result of
     * copyAndMigrateResName. The trims from the first emitted list are changed in place and then
     * saved.
     */
    private fun migrateGradientBackgroundNames(
        previousVersion: String,
        currentVersion: String,
        projectRepository: ProjectRepository,
    ) {
        val targetVersion = parseVersion("1.5.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        val projectTrimsToUpdate = projectRepository
            .getAllProjectTrims()
            .blockingFirst(emptyList())
            .mapNotNull {
                var isUpdated = false
                // Unlike migrateImportedBackgrounds, this changes the list's own trim objects; no
                // trim is reloaded by id.
                it.mediaPlayInfoList.forEach {
                    val migratedData = when (val backgroundData = it.transform.backgroundData) {
                        is BackgroundGradientColor -> backgroundData.copyAndMigrateResName()
                        is BackgroundPattern -> backgroundData.copyAndMigrateResName()
                        else -> null
                    }
                    if (migratedData != null) {
                        it.transform.backgroundData = migratedData
                        isUpdated = true
                    }
                }
                if (isUpdated) {
                    it
                } else {
                    null
                }
            }
        // blockingGet makes this step wait for the upsert to finish, and it rethrows any failure
        // into the chain, which then skips markVersionMigrated.
        if (projectTrimsToUpdate.isNotEmpty()) {
            projectRepository
                .upsertProjectTrimsWithIds(projectTrimsToUpdate)
                .blockingGet()
        }
    }

    /**
     * Removes the FONT folder under the expression path when crossing 1.16.0. Errors are printed
     * and ignored.
     */
    private  fun migrateFontDirectory(
        previousVersion: String,
        currentVersion: String,
    ) {
        val targetVersion = parseVersion("1.16.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        try {
            val path = StoragePaths.expressionPath + "/FONT"
            FileUtils2.delete(path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When crossing 1.17.0, it takes the first menu-settings emission and, unless that map is
     * empty, puts STYLE first among the favorites. This runs in its own subscription, which the
     * chain does not wait for.
     */
    private  fun migrateFavoriteMenuSettings(
        previousVersion: String,
        currentVersion: String,
        menuSettingRepository: MenuSettingRepository,
    ) {
        val targetVersion = parseVersion("1.17.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        // firstOrError turns a source that completes without emitting into an error, which is
        // printed. The filter turns an empty map into no call at all.
        menuSettingRepository.observeMenuSettings()
            .firstOrError()
            .filter { map -> map.isNotEmpty() }
            .subscribe({
                migrateStyleMenuSettings(menuSettingRepository, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Result example: {STYLE: favorite order 2, A: favorite order 0, B: not favorite order 5}
     * becomes {STYLE: favorite order 0, A: favorite order 1, B: not favorite order 5}.
     */
    private fun migrateStyleMenuSettings(
        menuSettingRepository: MenuSettingRepository,
        menuSettings: Map<Int, MenuSettingInfo>
    ) {
        Log.d("migrateBefore1170", "migrate menu setting")
        // STYLE is inserted up front as favorite order 0, and any existing STYLE entry is skipped
        // below, so its old settings are dropped.
        val newMenuSettings = mutableMapOf<Int, MenuSettingInfo>().apply {
            put(
                EditorMenuType.STYLE.sortIndex,
                MenuSettingInfo(isFavorite = true, order = 0)
            )
        }
        // Existing favorites move down by one to make room for STYLE at order 0. Non-favorites are
        // copied with their order unchanged.
        menuSettings.forEach { (key, value) ->
            if (key == EditorMenuType.STYLE.sortIndex) {
                return@forEach
            } else if (value.isFavorite) {
                newMenuSettings[key] = value.copy(order = value.order + 1)
            } else {
                newMenuSettings[key] = value.copy()
            }
        }
        menuSettingRepository.saveMenuSettings(newMenuSettings)
    }

    /**
     * Removes three thumbnail directories when crossing 1.23.0. They share one try block, so if
     * one delete throws, the ones after it are skipped and the error is only printed.
     */
    private  fun cleanupLegacyFiles(
        previousVersion: String,
        currentVersion: String,
    ) {
        val targetVersion = parseVersion("1.23.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        try {
            FileUtils2.delete(StoragePaths.audioThumbPath)
            FileUtils2.delete(StoragePaths.filterThumbPath)
            FileUtils2.delete(StoragePaths.expressionThumbPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When crossing 1.24.0, it deletes the records of stickers that have neither sticker files nor
     * filter files on disk. This runs on its own io subscription, which the chain does not wait
     * for.
     */
    private  fun migrateStickerFilterBefore124(
        previousVersion: String,
        currentVersion: String,
        filterRepository: FilterRepository,
        stickerRepository: StickerRepository,
    ) {
        val targetVersion = parseVersion("1.24.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        stickerRepository
            .stickerDao
            .loadStickerInfosOnce()
            .subscribeOn(Schedulers.io())
            .map {
                // A sticker id is kept for deletion only when both file checks are false. An id
                // with files of either kind stays.
                it.mapNotNull { stickerInfo ->
                    val stickerId = stickerInfo.stickerId
                    val isStickerFileExist = stickerRepository.hasStickerFiles(stickerId)
                    val isFilterFileExist = filterRepository.hasFilterFiles(stickerId)
                    if (!isStickerFileExist && !isFilterFileExist) {
                        stickerId
                    } else {
                        null
                    }
                }
            }
            .flatMap {
                // The DAO delete is wrapped in fromCallable, so it runs only after the id list is
                // built and any exception it throws reaches the error callback below.
                Maybe
                    .fromCallable {
                        stickerRepository
                            .stickerDao
                            .deleteStickersByIds(it)
                    }
            }
            .subscribe({
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Unlike the other gated steps, there is no current-version check, and the comparison is
     * inclusive. Previous versions up to and including 1.7.0 qualify, which covers the normalized
     * empty version.
     */
    private  fun migrateSampleProjects(
        previousVersion: String,
        projectRepository: ProjectRepository,
        sampleProjectPrefs: SampleProjectPrefs,
    ) {
        val targetVersion = parseVersion("1.7.0")
        val parsedFromVersion = parseVersion(previousVersion)
        if (parsedFromVersion > targetVersion) {
            return
        }

        // For each stored sample id, it pairs the project with its trim and deletes the files and
        // record. Each id gets its own subscription, and a failure on one id is printed without
        // stopping the others.
        sampleProjectPrefs
            .getSampleProjectIds()
            .forEach { sampleProjectId: String ->
                Flowable
                    .zip(
                        projectRepository
                            .loadProject(sampleProjectId).toFlowable(),
                        projectRepository
                            .loadProjectTrimOrEmpty(sampleProjectId),
                        { project, projectTrim ->
                            pairProjectTrim(project, projectTrim)
                        }
                    )
                    .subscribe({
                        // zip only emits once both sources have produced a value, so a sample id
                        // whose project cannot be loaded is never deleted.
                        deleteProjectFiles(
                            projectRepository = projectRepository,
                            projectId = sampleProjectId,
                            projectAndTrim = it,
                        )
                    }, {
                        it.printStackTrace()
                    })
            }
    }

    /**
     * When crossing 1.25.0, it takes the first non-empty menu-settings map and turns every menu
     * into a favorite, with FAVORITE placed first. Like the 1.17.0 step, this runs in its own
     * subscription, which the chain does not wait for.
     */
    private  fun migrateMenuSettingsBefore1250Favorites(
        previousVersion: String,
        currentVersion: String,
        menuSettingRepository: MenuSettingRepository,
    ) {
        val targetVersion = parseVersion("1.25.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        menuSettingRepository.observeMenuSettings()
            .firstOrError()
            .filter { map -> map.isNotEmpty() }
            .subscribe({
                migrateMenuSettingsBefore1250(menuSettingRepository, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Result example: {A: favorite order 0, B: favorite order 1, C: not favorite order 0} gives a
     * count of 2, so the new map is FAVORITE order 0, A order 1, B order 2, and C favorite order
     * 3.
     */
    private fun migrateMenuSettingsBefore1250(
        menuSettingRepository: MenuSettingRepository,
        menuSettings: Map<Int, MenuSettingInfo>
    ) {
        Log.d("migrateBefore1250", "migrate menu setting")
        val newMenuSettings = mutableMapOf<Int, MenuSettingInfo>().apply {
            put(
                EditorMenuType.FAVORITE.sortIndex,
                MenuSettingInfo(isFavorite = true, order = 0)
            )
        }

        // Counts favorites over every entry, including a FAVORITE entry if it was already marked.
        // That entry itself is dropped below, so in that case the count is one higher than the
        // number of favorites kept.
        var existingFavoriteCount = 0
        if (menuSettings.isNotEmpty()) {
            for ((_, value) in menuSettings.entries) {
                if (value.isFavorite) {
                    existingFavoriteCount += 1
                }
            }
        }

        // Favorites move down one place. Former non-favorites become favorites placed after them,
        // offset by the favorite count plus one.
        menuSettings.forEach { (key, value) ->
            if (key == EditorMenuType.FAVORITE.sortIndex) {
                return@forEach
            } else if (value.isFavorite) {
                newMenuSettings[key] = value.copy(order = value.order + 1)
            } else {
                newMenuSettings[key] = value.copy(
                    isFavorite = true,
                    order = value.order + existingFavoriteCount + 1,
                )
            }
        }
        menuSettingRepository.saveMenuSettings(newMenuSettings)
    }

    /**
     * When the current version is exactly "1.1.0", the DAO reads below all block the calling io
     * thread.
     */
    private fun migrateStickerEffectIds(
        projectRepository: ProjectRepository,
        stickerRepository: StickerRepository,
        pair: Pair<String, String>,
    ) {
        val previousVersion = pair.first
        val currentVersion = pair.second
        // Clears projects and deletes the files of effect stickers when the current version is 1.1.0
        if (currentVersion == "1.1.0") {
            projectRepository.clearAllData()
            val categoryIndices = stickerRepository
                .stickerDao
                .loadStickerCategoryIndicesOnce()
                .blockingGet()
            val categories = stickerRepository
                .stickerDao
                .loadStickerCategoryViews()
                .blockingGet()
            val stickers = stickerRepository
                .stickerDao
                .loadAllStickerViews()
                .blockingGet()
            // Walks the effect-type category indices, flattens their id lists, and resolves each
            // id to a category that has at least one sticker id. Ids with no such category are
            // dropped.
            categoryIndices
                .filter {
                    it.type == StickerCategoryIndex.Type.EFFECT
                }
                .mapNotNull {
                    it.ids
                }
                .flatMap {
                    it
                }
                .mapNotNull {
                    categories.firstOrNull { category ->
                        category.id == it && !category.stickerIds.isNullOrEmpty()
                    }
                }
                .forEach {
                    // Each category's sticker ids are matched to loaded sticker views. Ids without
                    // a view are skipped, and only stickers with a non-null id have their file
                    // removed and get collected.
                    it.stickerIds?.map {
                        stickers
                            .firstOrNull { sticker ->
                                sticker.stickerId == it
                            }
                    }
                        ?.filterNotNull()
                        ?.mapNotNull {
                            // The path is built with 0L as the second argument. A sticker whose id
                            // is null returns null here and is skipped before any delete.
                            val targetPath = ContentDownloader
                                .stickerPath(
                                    it.stickerId ?: return@mapNotNull null,
                                    0L
                                )
                            FileUtils2.delete(targetPath)
                            it.stickerId
                        }
                        ?.let {
                            // Record deletion happens once per category, with the ids whose files
                            // were just removed.
                            stickerRepository
                                .stickerDao
                                .deleteStickersByIds(it)
                        }
                }
        }
    }

    /**
     * When crossing 1.29.0, it sets the template tooltip flags from the stored start count. When
     * that count is high enough, it also marks every template popup through hideTemplatePopups.
     */
    private fun migrateTemplatePopupsBefore1290(
        previousVersion: String,
        currentVersion: String,
        stuckyiPreference: AppPreferences,
        noticeSplashManager: NoticeSplashManager,
    ) {
        val targetVersion = parseVersion("1.29.0")
        val parsedFromVersion = parseVersion(previousVersion)
        val parsedToVersion = parseVersion(currentVersion)
        if (parsedFromVersion >= targetVersion) {
            return
        }
        if (parsedToVersion < targetVersion) {
            return
        }
        // At three or more recorded starts, both tooltips are turned off and the popups are
        // hidden. Below three, or with no stored count (the default is 0), both tooltips are
        // turned on.
        if (stuckyiPreference.getInt("appStartCount", 0) >= 3) {
            noticeSplashManager.needToShowTemplateLikeTooltip = false
            noticeSplashManager.needToShowTemplateTooltip = false
            // Only the first list of template popups is used. If the source ends without one,
            // firstOrError reports an error, which is printed.
            noticeSplashManager
                .getSplashResults(PopupType.TEMPLATE_POPUP)
                .firstOrError()
                .subscribe({
                    hideTemplatePopups(noticeSplashManager, it)
                }, {
                    it.printStackTrace()
                })
        } else {
            noticeSplashManager.needToShowTemplateLikeTooltip = true
            noticeSplashManager.needToShowTemplateTooltip = true
        }
    }

    companion object {
        /**
         * Used only as the log tag in migrateLegacyCacheBefore161.
         */
        private const val TAG = "q40"

        // Packs up to three version parts into one number, 10000 per part
        fun parseVersion(version: String): Long {
            // Example: "1.23.0" gives [1, 23, 0], reversed to [0, 23, 1], so 0 + 23×10000 +
            // 1×10000² = 100230000. A part that is not a number makes toLong throw a
            // NumberFormatException, which ends the migration chain through recoverWithUnit.
            return version
                .split(".")
                .take(3)
                .map { it.toLong() }
                .reversed()
                .foldIndexed(
                    0L,
                    { index, acc, value ->
                        acc + value * 10000.0.pow(index).toLong()
                    }
                )
        }
    }
}
