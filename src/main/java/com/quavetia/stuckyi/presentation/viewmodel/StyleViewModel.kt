/*
 * Supplies the style picker with categorized style lists, a cached clip timeline and project style
 * data, delegating storage and network work to styleRepository. Style infos are loaded at
 * injection time and are used only to mark listed styles as used. setInfoAdapter must be called
 * before getCachedInfo, which builds the timeline once and reuses it until reset.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.template.TemplateOverview
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectStyleInfo
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.local.model.StyleInfo
import com.quavetia.stuckyi.presentation.editor.template.TemplateSectionHelper
import com.quavetia.stuckyi.presentation.style.StyleCategoryViewItem
import com.quavetia.stuckyi.presentation.style.StyleNameUniquifier
import com.quavetia.stuckyi.presentation.style.StyleViewItem

import java.util.Locale

import kotlin.collections.ArrayDeque

import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.DisposableUtils
import unnamed.EventTracker
import unnamed.StyleRepository
import javax.inject.Inject

class StyleViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var styleRepository: StyleRepository
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    /**
     * Must be assigned through setInfoAdapter before getCachedInfo runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var infoAdapter: MediaInfoSource
    /**
     * Filled lazily by getCachedInfo and cleared only by reset, so setting a new adapter does not
     * by itself rebuild it.
     */
    private var cachedInfo: StyleTargetMediaInfo? = null
    var project: Project? = null
    var projectTrim: ProjectTrim? = null
    /**
     * Null until the repository's first emission; while it is null, every StyleViewItem gets
     * hasUsed false.
     */
    private var styleInfos: List<StyleInfo>? = null

    private val disposables = CompositeDisposable()
    /**
     * Starts with an empty selection, so new subscribers receive a value at once and afterwards
     * the latest one.
     */
    val selectInfoSubject = BehaviorSubject.createDefault(StyleSelectInfo.empty())
    val recentIds = ArrayDeque<Long>()

    @Inject
    fun loadStyleInfos() {
        val disposable = styleRepository.observeStyleInfos()
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateStyleInfos(it)
            }, {
                it.printStackTrace()
            })
        DisposableUtils.addDisposable(disposable, disposables)
    }

    private fun updateStyleInfos(infos: List<StyleInfo>) {
        this.styleInfos = infos
    }

    private fun logStyleClipDuration(mediaInfos: List<MediaPlayInfo>, ratio: Double, from: String) {
        // For clips of 3500 and 5000 with ratio 1.777 and from "toggle", this yields
        // duration(3,5),ratio(1.78),from(toggle). Integer division truncates each duration, and
        // Locale.US keeps a dot as the decimal separator on any device locale.
        val logText = buildString {
            append("duration(")
            mediaInfos.forEachIndexed { index, mediaPlayInfo ->
                append(mediaPlayInfo.duration / 1000L)
                if (index < mediaInfos.lastIndex) {
                    append(",")
                }
            }
            append("),ratio(")
            append(String.format(Locale.US, "%.2f", ratio))
            append("),from(")
            append(from)
            append(")")
        }
        analyticsExecutor.logEvent(
            eventType = EventTracker.EventType.STYLE_CLIP_DURATION,
            param = AnalyticsParam(custom = logText)
        )
    }

    private fun buildPlayInfo(mediaInfos: List<MediaPlayInfo>): StyleTargetMediaInfo {
        val result = mutableListOf<MediaPlayInfo>()
        var totalDuration = 0L
        // Clips whose resolution isStyle are skipped. Each kept clip is a copy with offsetTimeUs
        // set to the running total, so the input objects are not modified.
        mediaInfos.forEachIndexed { index, mediaInfo ->
            if (!mediaInfo.videoResolution.isStyle) {
                val isBefore = index < mediaInfos.lastIndex
                result.add(mediaInfo.copy().apply {
                    offsetTimeUs = totalDuration
                })
                // One unit is added after every clip except the one at the input's last index.
                // Durations 3000 and 5000 therefore give offsets 0 and 3001 and a worldEndTimeUs
                // of 8001.
                totalDuration += mediaInfo.duration + if (isBefore) 1L else 0L
            }
        }
        // 어댑터가 비율을 주지 않으면 첫 번째 클립의 비율을 쓰고, 그것도 없으면 1.0
        val firstAspectRatio = infoAdapter.defaultRatio
            ?: result.firstOrNull()?.videoResolution?.outResolution?.aspectRatio()?.toDouble()
            ?: 1.0

        return StyleTargetMediaInfo(
            items = result,
            worldEndTimeUs = totalDuration,
            ratio = firstAspectRatio
        )
    }

    /**
     * Returns the stored timeline when present; otherwise it builds one from the adapter's current
     * mediaInfos and stores it for later calls.
     */
    fun getCachedInfo(): StyleTargetMediaInfo =
        if (cachedInfo != null) {
            cachedInfo!!
        } else {
            buildPlayInfo(infoAdapter.mediaInfos).apply {
                cachedInfo = this
            }
        }


    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Clears the timeline and project so the next getCachedInfo rebuilds from the adapter;
     * styleInfos and the selection are kept.
     */
    fun reset() {
        cachedInfo = null
        project = null
        projectTrim = null
    }

    fun deleteProject(projectId: String) {
        styleRepository.deleteProject(projectId)
    }

    fun saveProjectStyle(info: ProjectStyleInfo) {
        styleRepository.saveProjectStyle(info)
    }

    fun updateSelectInfo(selectInfo: StyleSelectInfo) {
        selectInfoSubject.onNext(selectInfo)
    }

    fun setInfoAdapter(infoAdapter: MediaInfoSource) {
        this.infoAdapter = infoAdapter
    }

    fun updateContentDurations(ratio: Double, durationsInMillis: List<Long>, contentIds: List<Long>) {
        styleRepository.updateContentDurations(ratio, durationsInMillis, contentIds)
    }

    fun loadProjectStyle(project: Project?): Single<ProjectStyleInfo> {
        val id = project?.id
        return when {
            // A null project or a null id yields ProjectStyleInfo.EMPTY without calling the
            // repository.
            id == null -> Single.just(ProjectStyleInfo.EMPTY)
            else -> styleRepository.getProjectStyleInfo(id)
                .flatMap { wrapStyleInfo(it) }
        }
    }

    private fun wrapStyleInfo(info: ProjectStyleInfo): SingleSource<ProjectStyleInfo> {
        return when {
            info === ProjectStyleInfo.EMPTY -> Single.just(ProjectStyleInfo.EMPTY)
            else -> Single.just(info)
        }
    }

    fun loadStyleList(
        ratio: Double,
        mediaInfos: List<MediaPlayInfo>,
        fromToggle: String?
    ): Single<List<StyleCategoryViewItem>> {
        // Analytics are logged only when fromToggle is non-null.
        if (fromToggle != null) {
            logStyleClipDuration(mediaInfos, ratio, fromToggle)
        }
        return styleRepository.loadStyleOverview(ratio, mediaInfos)
            .map { overview -> buildTemplateCategories(overview) }
    }

    private fun buildTemplateCategories(
        overview: TemplateOverview
    ): List<StyleCategoryViewItem> {
        // If any part of the overview is missing, the result is an empty list rather than a
        // partial one.
        val templates = overview.templates ?: return emptyList()
        val categories = overview.categories ?: return emptyList()
        val indices = overview.categoryIndices ?: return emptyList()

        val sortedCategories =
            TemplateSectionHelper
                .selectCategories(TemplateCategoryIndex.Position.STYLE, indices, categories)
                .toMutableList()

        // Categories keep the order that selectCategories returns. Ids with no matching template
        // are dropped, and so is any category left with no items.
        return sortedCategories.mapNotNull { category ->
            val items = category.templateIds?.mapNotNull { tid ->
                val short = tid.toLong()
                // Each id is found by a linear scan of templates. The overview's cdnPrefix is used
                // when present, otherwise the stored preference, and hasUsed is true only if a
                // loaded style info has the same styleId.
                templates.firstOrNull { it.id == short }?.let { tm ->
                    StyleViewItem(
                        id = short,
                        categoryId = category.id.toLong(),
                        templateView = tm,
                        cdnPrefix = overview.cdnPrefix ?: apiPrefs.templateCdnPrefix().get(),
                        hasUsed = styleInfos?.any { item ->
                            item.styleId == short
                        } == true
                    )
                }
            } ?: emptyList()
            if (items.isEmpty()) null else StyleCategoryViewItem(category.id.toLong(), category, items)
        }
    }


    /**
     * A copied project (non-null copiedTimestamp) tries toFirstCopyName and then toNextCopyName,
     * while any other project tries only toNextCopyName. If the helpers return null, the original
     * name is used.
     */
    fun resolveProjectTitle(project: Project): String {
        return if (project.copiedTimestamp != null) {
            StyleNameUniquifier.toFirstCopyName(project.name)
                ?: StyleNameUniquifier.toNextCopyName(project.name) ?: project.name
        } else {
            StyleNameUniquifier.toNextCopyName(project.name) ?: project.name
        }
    }

    /**
     * Provides the clips that buildPlayInfo reads, along with an optional ratio that takes
     * precedence over the ratio derived from the clips.
     */
    interface MediaInfoSource {
        val mediaInfos: List<MediaPlayInfo>
        val defaultRatio: Double?
    }
}
