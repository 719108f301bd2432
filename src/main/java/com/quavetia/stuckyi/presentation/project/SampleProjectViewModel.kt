/*
 * Builds the sample-project list from template repository streams and keeps "new" flags, selection
 * and deletions in step with it. Categories, template views and the category index combine into a
 * pack of TemplateViewItems held in templatePackSubject, and template infos go into
 * templateInfoSubject. These two subjects then combine into SampleProjectItems posted to
 * sampleListLiveData. Sample history is kept in historySubject and stamped onto the pack both when
 * history arrives and when the pack is rebuilt, so either may come first. Under javax.inject rules
 * observeTemplates runs after field injection, which lets it use the lateinit repositories.
 */
package com.quavetia.stuckyi.presentation.project

import android.app.Application
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.data.api.model.SampleProjectHistory
import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.SamplePrefs
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.presentation.editor.template.TemplateSectionHelper
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import unnamed.ListItemModel
import unnamed.ProjectRepository
import unnamed.TemplateRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class SampleProjectViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject

    lateinit var projectRepository: ProjectRepository

    @Inject

    lateinit var templateRepository: TemplateRepository

    @Inject

    lateinit var apiPrefs: ApiPrefs

    @Inject

    lateinit var samplePrefs: SamplePrefs

    private val disposables = CompositeDisposable()

    /**
     * Holds the latest sample pack; applySampleHistory also re-emits it after changing flags in
     * place.
     */
    private val templatePackSubject: BehaviorSubject<List<TemplateViewItem>> = BehaviorSubject.create()

    /**
     * Has no default value, so the project list is not built until template infos emit once.
     */
    private val templateInfoSubject: BehaviorSubject<List<TemplateInfo>> = BehaviorSubject.create()

    private val _projectList = MutableLiveData<List<ListItemModel.SampleProjectItem>>(listOf())

    val sampleListLiveData: LiveData<List<ListItemModel.SampleProjectItem>>
        get() = _projectList

    private val projectPreview = MutableLiveData<Pair<Rect, TemplateViewItem>>()

    val preview: LiveData<Pair<Rect, TemplateViewItem>>
        get() = projectPreview

    /**
     * Starts empty so buildSampleList can run before any history arrives.
     */
    private val historySubject: BehaviorSubject<List<SampleProjectHistory>> = BehaviorSubject.createDefault(listOf())

    private fun buildThumbnailUrl(view: TemplateView): String {
        val id = view.id
        val thumbnail = view.thumbnail ?: ""
        // Example: prefix P, id 12 and thumbnail a.png give P followed by "template/12/a.png"; a
        // null thumbnail leaves the URL ending in a slash.
        val cdnPrefix = apiPrefs.templateCdnPrefix().get()
        return cdnPrefix + "template/" + id.toString() + "/" + thumbnail
    }

    private fun buildProjectList(templatePack: List<TemplateViewItem>,
                                 templateInfo: List<TemplateInfo>): List<ListItemModel.SampleProjectItem> {
        val list = ArrayList<ListItemModel.SampleProjectItem>()
        // Ids recorded in samplePrefs are dropped; removeSelectedProjects adds them. Each
        // remaining item is paired with the first info for the same template id, or with null when
        // none matches.
        val sampleItems = templatePack.asSequence().filter { item ->
            !samplePrefs.getSampleIds().contains(item.template.id)
        }.map { item ->
            val info = templateInfo.firstOrNull { info -> info.templateId == item.template.id }
            ListItemModel.SampleProjectItem(item, info)
        }.toList()
        list.addAll(sampleItems)
        return list
    }

    private fun postProjectList(list: List<ListItemModel.SampleProjectItem>) {
        // Uses postValue because the combined stream can deliver on an io thread.
        _projectList.postValue(list)
    }

    private fun applySampleHistory(historyList: List<SampleProjectHistory>) {
        // History is stored first, so a later pack rebuild reapplies it even when no pack exists
        // yet and this method returns early.
        historySubject.onNext(historyList)
        val templateItems = templatePackSubject.getValue() ?: return
        historyList.forEach { history ->
            val item = templateItems.firstOrNull { item ->
                history.id == item.template.id
            }
            item?.apply {
                val update = template.update ?: 0L
                val version = template.version ?: 0L
                template.isNewByLocal = history.isNew(update, version)
            }
        }
        // The same list, with its templates changed in place, is re-emitted so combineLatest
        // rebuilds the project list.
        templatePackSubject.onNext(templateItems)
    }

    private fun buildSampleList(categoryList: List<TemplateCategory>,
                                allTemplateList: List<TemplateView>,
                                categoryIndex: List<TemplateCategoryIndex>): List<TemplateViewItem> {
        // Both sources must be non-empty; otherwise the pack is empty and the project list shows
        // nothing.
        if (categoryList.isEmpty() || allTemplateList.isEmpty()) {
            return listOf()
        }
        // Only categories chosen for the PROJECT position are used.
        val selectedCategories = TemplateSectionHelper.selectCategories(TemplateCategoryIndex.Position.PROJECT,
                                                                        categoryIndex,
                                                                        categoryList)
        if (selectedCategories.isEmpty()) {
            return listOf()
        }
        val viewList = ArrayList<TemplateViewItem>()
        // Items follow category order, then each category's id order. Ids with no matching view
        // are skipped, and an id listed in two categories yields two items.
        for (category: TemplateCategory in selectedCategories) {
            val ids = category.templateIds
            ids?.forEach { number ->
                val id = number.toLong()
                val view = allTemplateList.firstOrNull { item -> item.id == id }
                view?.let {
                    var item = TemplateViewItem(view, buildThumbnailUrl(view))
                    viewList.add(item)
                }
            }
        }
        // Applies the history already stored by applySampleHistory, so the flags survive a rebuild
        // caused by new repository data.
        val history = historySubject.getValue()
        history?.forEach { item ->
            viewList.firstOrNull { templateViewItem -> item.id == templateViewItem.template.id }?.apply {
                val update = template.update ?: 0L
                val version = template.version ?: 0L
                template.isNewByLocal = item.isNew(update, version)
            }
        }
        return viewList
    }

    private fun postTemplateInfo(list: List<TemplateInfo>?) {
        // Null and empty both become an empty list, so the combineLatest below still gets an
        // emission and builds the list.
        if (list == null || list.isEmpty()) {
            templateInfoSubject.onNext(ArrayList())
        } else {
            templateInfoSubject.onNext(list)
        }
    }

    var selectedProjects: MutableList<TemplateViewItem> = ArrayList()
        private set

    private val selectedCount = MutableLiveData<Int>()

    @Inject
    fun observeTemplates() {
        // combineLatest waits for all three streams to emit once, then rebuilds the pack whenever
        // any of them emits again.
        Flowable.combineLatest(templateRepository.categoriesObservable,
                    templateRepository.templateViewsObservable,
                    templateRepository.categoryIndexStream,
                    { t1: List<TemplateCategory>,
                      t2: List<TemplateView>,
                      t3: List<TemplateCategoryIndex> ->
                        buildSampleList(t1, t2, t3)
                    })
                      .subscribeOn(Schedulers.io())
                      .subscribe { list -> templatePackSubject.onNext(list) }.addTo(disposables)

        templateRepository.templateInfosObservable
                      .subscribeOn(Schedulers.io())
                      .subscribe { list -> postTemplateInfo(list) }.addTo(disposables)

        // We have template view list
        // We have template infos list
        Flowable.combineLatest(templatePackSubject.toFlowable(BackpressureStrategy.LATEST),
                    templateInfoSubject.toFlowable(BackpressureStrategy.LATEST),
                    { list3board, list2info -> buildProjectList(list3board, list2info) })
                      .subscribeOn(Schedulers.io())
                      .subscribe { list -> postProjectList(list) }.addTo(disposables)

        // Converts the RxJava 3 history stream to RxJava 2 to match the other streams; an error
        // ends this subscription after its stack trace is printed.
        RxJavaBridge.toV2Flowable(projectRepository.observeSampleProjectHistory())
                      .subscribe({ historyList ->
                              applySampleHistory(historyList)
                          }, {
                              it.printStackTrace()
                          }).addTo(disposables)
    }

    fun postPreview(value: Pair<Rect, TemplateViewItem>) {
        projectPreview.postValue(value)
    }

    fun shouldShowNetworkError(): Boolean {
        // A null from the repository counts as no error.
        return templateRepository.getShowErrorValue() ?: false
    }

    fun updateSelection(selected: Boolean, project: TemplateViewItem) {
        if (selected) {
            // Matches by template id so a project is added only once; removal instead matches the
            // object through list equality.
            val selectedItem = selectedProjects.firstOrNull { item -> item.template.id == project.template.id }
            if (selectedItem == null) {
                selectedProjects.add(project)
            }
        } else {
            selectedProjects.remove(project)
        }
        selectedCount.postValue(selectedProjects.size)
    }

    fun addSampleHistory(sampleProjectHistory: SampleProjectHistory) {
        projectRepository.insertSampleProjectHistory(sampleProjectHistory)
    }

    fun getSelectedCount(): MutableLiveData<Int> {
        return selectedCount
    }

    fun containsProject(id: Long): Boolean {
        // Checks the template ids of the last list set on the LiveData; a value sent by postValue
        // but not yet applied is not seen.
        return _projectList.value?.map { item -> item.templateViewItem!!.template.id!! }?.contains(id) ?: false
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun removeProject(id: Long) {
        // Deletes the template in the repository, then drops the last item with this id from a
        // copy of the current list and posts that copy.
        templateRepository.deleteTemplate(id)
        val list = _projectList.value?.toMutableList()
        val projectItem = list?.lastOrNull { item -> item.id == id }
        projectItem?.apply { list?.remove(this) }
        _projectList.postValue(list?.toList())
    }

    fun deleteHistory(id: Long) {
        projectRepository.deleteProjectHistory(id)
    }

    fun removeSelectedProjects() {
        val list = _projectList.value?.toMutableList()
        // Each selected project is removed from storage, from history and from the local copy; the
        // copy is posted once after the loop.
        selectedProjects.map { item ->
            samplePrefs.addSampleId(item.template.id!!)
            templateRepository.deleteTemplate(item.template.id!!)
            projectRepository.deleteProjectHistory(item.template.id!!)
            val projectItem = list?.lastOrNull { listItemModel -> listItemModel.id == item.template.id }
            projectItem?.apply { list?.remove(this) }
        }
        _projectList.postValue(list?.toList())
    }

    fun observeBusy(): Observable<Boolean> {
        // Reports busy while the overview-completed flag is false.
        return templateRepository.overviewCompletedFlag.map { !it }
    }
}
