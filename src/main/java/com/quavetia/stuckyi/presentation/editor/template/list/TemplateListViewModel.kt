/*
 * Builds the item list and title for one template section and keeps them current while the
 * repository's data changes. loadTemplates picks its sources from the section id and combines
 * three repository streams. Each combined value passes through buildItems, which pairs template
 * IDs with cached views and infos. The title and items are then emitted into two state flows that
 * callers observe. trackListClose reads the item count last published there, so it depends on
 * loadTemplates having run for a nonzero count.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.presentation.editor.template.TemplateSectionHelper
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.ListItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import unnamed.TemplateRepository
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.reactive.asFlow
import javax.inject.Inject

class TemplateListViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var templateRepository: TemplateRepository
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private val mutableItems = MutableStateFlow(listOf<ListItemModel.TemplateItem>())
    val items: StateFlow<List<ListItemModel.TemplateItem>> = mutableItems.asStateFlow()

    private val mutableTitle = MutableStateFlow("")
    val title: StateFlow<String> = mutableTitle.asStateFlow()

    /**
     * Items follow the order of templateIds. An ID with no matching cached view is dropped, a null
     * ID list yields an empty list, and the info is null when no cached info has the same template
     * id.
     */
    private fun buildItems(
        templateIds: List<Long>?,
        cachedViews: List<TemplateView>,
        cachedInfos: List<TemplateInfo>
    ): List<ListItemModel.TemplateItem> {
        val items = mutableListOf<ListItemModel.TemplateItem>()
        templateIds?.forEach { templateId ->
            cachedViews.find { it.id == templateId }?.let { view ->
                val thumbnail = apiPrefs.templateCdnPrefix().get().buildThumbnailUrl(view)
                val templateView = TemplateViewItem(view, thumbnail)
                val info = cachedInfos.find { it.templateId == view.id }
                items.add(ListItemModel.TemplateItem(templateView, info))
            }
        }
        return items.toList()
    }

    /**
     * The receiver is the CDN prefix. For example, prefix "p/" with id 7 and thumbnail "a.png"
     * gives "p/template/7/a.png"; a null thumbnail leaves the URL ending in "7/".
     */
    private fun String.buildThumbnailUrl(view: TemplateView): String {
        return "${this}template/${view.id}/${view.thumbnail ?: ""}"
    }

    /**
     * Null or empty input returns an empty string rather than a bare prefix.
     */
    fun String?.withCdnPrefix(): String {
        return if (isNullOrEmpty()) {
            ""
        } else {
            "${apiPrefs.templateCdnPrefix().get()}$this"
        }
    }

    fun loadTemplates(sectionId: Int) {
        viewModelScope.launch {
            // Set by the combine lambdas and published together with the items.
            var templateTitle = ""
            // Favorites/recents sections use the liked IDs with a fixed title. Other sections use
            // the observed category, where a null category gives an empty title and no items.
            val itemData = if (TemplateSectionHelper.isFavoritesRecentsId(sectionId)) {
                combine(
                    templateRepository.likedIdsObservable.asFlow(),
                    templateRepository.templateViewsObservable.asFlow(),
                    templateRepository.templateInfosObservable.asFlow()
                ) { templateIds, cachedViews, cachedInfos ->
                    templateTitle = TemplateSectionHelper.favoritesAndRecentsTitle
                    buildItems(templateIds, cachedViews, cachedInfos)
                }
            } else {
                combine(
                    templateRepository.observeCategory(sectionId),
                    templateRepository.templateViewsObservable.asFlow(),
                    templateRepository.templateInfosObservable.asFlow()
                ) { category, cachedViews, cachedInfos ->
                    templateTitle = category?.title ?: ""
                    buildItems(category?.templateIds, cachedViews, cachedInfos)
                }
            }

            // onEach runs after the combine lambda for the same value, so the title emitted is the
            // one computed alongside these items.
            itemData
                .onEach {
                    mutableTitle.emit(templateTitle)
                    mutableItems.emit(it)
                }
                .catch { error -> error.printStackTrace() }
                .flowOn(Dispatchers.IO)
                .collect()
        }
    }

    fun trackListClose(sectionId: Int) {
        // Only favorites/recents closes are logged. The count is 0 if nothing has been published
        // yet.
        if (TemplateSectionHelper.isFavoritesRecentsId(sectionId)) {
            analyticsExecutor.logEvent(
                EventTracker.EventType.TEMPLATE_LIKE_LIST_CLOSE,
                AnalyticsParam(count = mutableItems.value.size)
            )
        }
    }

    fun trackProfileView(userSeq: Int) {
        analyticsExecutor.logEvent(EventTracker.EventType.TEMPLATE_VIEW_PROFILE, AnalyticsParam(userSeq = userSeq))
    }
}
