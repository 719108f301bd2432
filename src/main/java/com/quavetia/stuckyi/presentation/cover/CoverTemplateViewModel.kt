/*
 * Builds the list of cover templates for one category and downloads a chosen template together
 * with its assets. On injection it combines three repository streams into CoverTemplateItem lists,
 * publishes them through coverItemsLiveData and records the chosen category's title. downloadCover
 * runs a chain of progress, metadata and asset steps, then updates the item's selected and
 * downloaded flags and reports each outcome on downloadResultSubject. All subscriptions are held
 * in one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.quavetia.stuckyi.presentation.cover

import io.reactivex.Observable
import io.reactivex.Flowable
import io.reactivex.Maybe
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.data.api.model.CoverTemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateCategory
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader
import unnamed.CoverTemplateRepository
import javax.inject.Inject

/**
 * ViewModel for managing cover template selection, loading, and download operations.
 */
class CoverTemplateViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var coverTemplateRepository: CoverTemplateRepository

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var templateStickerDownloader: TemplateAssetDownloader

    private val disposables = CompositeDisposable()

    /**
     * Overwritten on the io thread each time any of the three repository streams emits.
     */
    private var templateList: List<CoverTemplateView>? = null

    private val selectInfoSubject = BehaviorSubject.createDefault(CoverTemplateSelectInfo.unselected)

    val coverItemsLiveData = MutableLiveData<List<CoverTemplateItem>>()
    val downloadResultSubject = PublishSubject.create<Triple<Boolean, CoverTemplateLoadData?, CoverTemplateItem>>()

    var categoryTitle: String? = ""
        private set

    fun selectCover(selectInfo: CoverTemplateSelectInfo) {
        selectInfoSubject.onNext(selectInfo)
    }

    /**
     * Dagger calls injected methods after field injection, so the repository and prefs are already
     * set when this method starts the stream.
     */
    @Inject
    fun loadCoverTemplates() {
        // combineLatest waits until all three streams have emitted once, then rebuilds the list
        // whenever any of them emits again.
        val disposable = Flowable.combineLatest(
            coverTemplateRepository.observeCoverTemplates(),
            coverTemplateRepository.observeCategories(),
            coverTemplateRepository.observeCategoryIndices(),
            { templateItems: List<CoverTemplateView>, categoryItems: List<CoverTemplateCategory>, categoryIndices: List<CoverTemplateCategoryIndex> ->
                templateList = templateItems

                val coverItems = mutableListOf<CoverTemplateItem>()

                // A category flagged as default wins. Otherwise the category whose id equals the
                // first id of the first index entry is used, so indices [[7, 3]] pick category 7.
                var category = categoryItems.find { it.defaultCategory }

                if (category == null) {
                    category = categoryItems.find { categoryItem ->
                        val presetItem = categoryIndices.firstOrNull()
                        val presetCategoryIds = presetItem?.ids
                        // No indices, null ids or an empty ids list give no match.
                        presetItem != null && presetCategoryIds != null && categoryItem.id == presetCategoryIds.firstOrNull()
                    }
                }

                // The list follows the order of the category's template ids. Ids with no matching
                // template are skipped, and a missing category gives an empty list.
                category?.coverTemplateIds?.let { templateIds ->
                    templateIds.forEach { templateId ->
                        val template = templateItems.find { it.id == templateId }
                        if (template != null) {
                            coverItems.add(
                                CoverTemplateItem(
                                    id = template.id,
                                    templateView = template,
                                    downloaded = coverTemplateRepository.hasTemplateData(template.id),
                                    cdnPrefix = apiPrefs.templateCdnPrefix().get()
                                )
                            )
                        }
                    }
                }

                // This is set on the io thread, so readers on other threads may still see the
                // previous title.
                categoryTitle = category?.title

                coverItems
            })
            .subscribeOn(Schedulers.io())
            .subscribe({ items -> coverItemsLiveData.postValue(items) }, Throwable::printStackTrace)
        // postValue is used because results arrive on the io thread. An error is printed and ends
        // this subscription.
        disposable.addTo(disposables)
    }

    fun downloadCover(item: CoverTemplateItem) {
        val downloadDisposable = Maybe.just(item)
            .observeOn(Schedulers.single())
            .flatMap { targetCover ->
                selectCover(CoverTemplateSelectInfo(targetCover.templateView.id))
                // A null template version throws here, which ends the chain as a failure through
                // doOnError.
                coverTemplateRepository.observeDownloadProgress(
                    targetCover.templateView.id,
                    targetCover.templateView.version!!,
                    null,
                    NoOpLongAction,
                    NoOpErrorAction,
                    NoOpPhaseAction,
                )
            }
            .flatMap { (id, version, prepStatus) ->
                coverTemplateRepository.prepareCoverMeta(
                    id,
                    version,
                    null,
                ).map { meta -> id to meta }
            }
            .flatMap { (id, meta) ->
                val downloadErrorModels = mutableListOf<DownloadModel>()
                // Each asset failure marks the item unselected, records its DownloadModel and
                // yields Unit. The failed models are carried in the resulting load data.
                templateStickerDownloader.downloadCover(meta, { error ->
                    item.isSelected = false

                    downloadErrorModels.add(error.downloadModel)
                    Maybe.just(Unit)
                })
                    .map { CoverTemplateLoadData(id, meta, downloadErrorModels) }
            }
            .doOnError {
                // Any failure in the chain clears both flags and emits false with no load data;
                // the subscriber's own error handler does nothing further.
                item.isSelected = false
                item.isDownloaded = false

                downloadResultSubject.onNext(Triple(false, null, item))
            }
            .subscribe({ loadData ->
                item.isSelected = true
                // On success, both flags are set and the load data is emitted with true.
                item.isDownloaded = true

                downloadResultSubject.onNext(Triple(true, loadData, item))
            }, { })
        downloadDisposable.addTo(disposables)
    }

    override fun onCleared() {
        // clear disposes every stored subscription, which stops the template stream and any
        // download in progress.
        disposables.clear()
        super.onCleared()
    }

}
