/*
 * Joins the repository's template views and template infos into list items for a caller-given list
 * of ids, and publishes them through a read-only state flow that starts empty. loadTemplateItems
 * drives this, and the path helpers prepend the CDN prefix read from ApiPrefs. The two log methods
 * only forward events to the analytics dispatcher and touch no state. The injected fields are
 * lateinit, so they must be set before any method runs.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.ListItemModel
import kotlinx.coroutines.Dispatchers
import unnamed.TemplateRepository
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.reactive.asFlow
import javax.inject.Inject

class TemplateTagViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var templateRepository: TemplateRepository

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Holds the latest joined list, which is replaced whole on each emission and never appended
     * to.
     */
    private val templateItemsState = MutableStateFlow<List<ListItemModel.TemplateItem>>(emptyList())
    val items = templateItemsState.asStateFlow()

    /**
     * No separator is added after the prefix, so the prefix must end with its own slash; prefix
     * "p/", id 7 and a null thumbnail give "p/template/7/".
     */
    private fun buildTemplatePath(cdnPrefix: String, template: TemplateView): String {
        return "${cdnPrefix}template/${template.id}/${template.thumbnail ?: ""}"
    }

    /**
     * Null or empty input gives an empty string, not the bare prefix.
     */
    fun withCdnPrefix(url: String?) = if (url.isNullOrEmpty()) "" else "${apiPrefs.templateCdnPrefix().get()}$url"

    fun loadTemplateItems(ids: List<Long>) {
        // combine emits only after both sources have emitted once, then again whenever either
        // emits, rebuilding the whole list each time.
        viewModelScope.launch {
            // Keeps the requested ids' order and skips ids without a matching template view
            combine(
                templateRepository.templateViewsObservable.asFlow(),
                templateRepository.templateInfosObservable.asFlow()
            ) { templateViewItems, templateInfos ->
                ids.mapNotNull { id ->
                    templateViewItems.firstOrNull { it.id == id }?.let { templateViewItem ->
                        ListItemModel.TemplateItem(
                            templateViewItem = TemplateViewItem(
                                templateViewItem,
                                buildTemplatePath(apiPrefs.templateCdnPrefix().get(), templateViewItem)
                            ),
                            templateInfo = templateInfos.firstOrNull { it.templateId == templateViewItem.id }
                        )
                    }
                }
            }.onEach {
                // flowOn affects upstream, so the join and this emit run on Dispatchers.IO; once
                // catch prints an error, collection ends and items keeps its last list.
                templateItemsState.emit(it)
            }.catch { throwable ->
                throwable.printStackTrace()
            }.flowOn(Dispatchers.IO).collect()
        }
    }

    /**
     * templateId goes into the param's itemId, and the itemId argument, narrowed to Int, goes into
     * count.
     */
    fun logTemplateTagViewTap(itemId: Long, templateId: Long, name: String) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.TEMPLATE_TAG_VIEW_TAP,
            param = AnalyticsParam(
                itemId = templateId,
                tabName = name,
                count = itemId.toInt()
            )
        )
    }

    /**
     * Only count is sent, with no template or tab fields.
     */
    fun logTemplateViewProfile(itemId: Int) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.TEMPLATE_VIEW_PROFILE,
            param = AnalyticsParam(
                count = itemId
            )
        )
    }
}
