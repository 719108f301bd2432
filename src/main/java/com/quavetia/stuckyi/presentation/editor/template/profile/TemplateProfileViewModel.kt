/*
 * Turns a list of template ids into display items and pushes them, with error signals, to
 * observers of hot streams. It also builds report email intents and logs analytics events.
 * loadTemplates joins the repository's template views and template infos and keeps the caller's id
 * order. It delivers each rebuilt list on the main thread through templateList, or one signal
 * through onError. Subscriptions are tied to a CompositeDisposable that onCleared disposes, and
 * indexState relays positions passed to updateIndex.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.User
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.DisposableUtils
import unnamed.ListItemModel
import unnamed.TemplateRepository
import javax.inject.Inject

class TemplateProfileViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * A PublishSubject replays nothing, so observers must subscribe before loadTemplates emits or
     * they miss that list.
     */
    private val _templateList = PublishSubject.create<List<ListItemModel.TemplateItem>>()
    val templateList: Observable<List<ListItemModel.TemplateItem>>
        get() = _templateList

    private val _onError = PublishSubject.create<Unit>()
    val onError: Observable<Unit>
        get() = _onError

    private val compositeDisposable = CompositeDisposable()

    /**
     * With no replay or buffer, an index emitted while nothing collects is dropped, and emit
     * suspends until the current collectors take it.
     */
    private val _indexState = MutableSharedFlow<Int>()
    val indexState: Flow<Int> = _indexState.asSharedFlow()

    /**
     * Field-injected after construction; reading any of these injected fields before injection
     * throws.
     */
    @Inject
    lateinit var templateRepository: TemplateRepository

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    override fun onCleared() {
        super.onCleared()
        // Ends the subscriptions made by loadTemplates, so no list or error is pushed after
        // clearing.
        compositeDisposable.dispose()
    }

    private fun notifyError() {
        _onError.onNext(Unit)
    }

    private fun emitTemplates(templates: List<ListItemModel.TemplateItem>) {
        _templateList.onNext(templates)
    }

    fun trackTemplateView(position: Int, templateId: Long) {
        analyticsExecutor.logEvent(EventTracker.EventType.TEMPLATE_EDITOR_VIEW_TAP, AnalyticsParam(
            itemId = templateId,
            userSeq = position,
        ))
    }

    /**
     * Builds a plain-text ACTION_SEND email. Its body is the localized description, three blank
     * lines, then a dashed block listing the template id, OS release, device model and a fixed app
     * version string.
     */
    fun createReportIntent(templateId: Long): Intent {
        val reportString = StuckyiApplication.getContext().getString(com.fendezo.vitacn.R.string.report_mail_editor_desc)
        val deviceReportItem = "*Report Item : $templateId"
        val osVersion = Build.VERSION.RELEASE
        val deviceModel = Build.MODEL
        val appVersion = "233.3.0"
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("support@feedback.example")
        )
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            StuckyiApplication.getContext().getString(com.linecorp.kuru.R.string.app_name) + " Android"
        )
        val sb = StringBuilder().apply {
            append("$reportString\n")
                .append("\n\n\n")
                .append("-------------------------\n")
                .append("$deviceReportItem\n")
                .append("*OS Version : $osVersion\n")
                .append("*Device : $deviceModel\n")
                .append("*App version : $appVersion\n")
                .append("-------------------------\n")
        }

        i.putExtra(
            Intent.EXTRA_TEXT,
            sb.toString()
        )
        return i
    }

    /**
     * combineLatest emits only after both repository streams have produced a value, then rebuilds
     * the list on every later emission of either. Each call adds another subscription that lives
     * until onCleared.
     */
    fun loadTemplates(ids: List<Long>) {
        val disposable = Flowable.combineLatest(
            templateRepository.templateViewsObservable,
            templateRepository.templateInfosObservable
        ) { templateViewList, templateInfoList ->
            return@combineLatest ids
                .mapNotNull { templateId ->
                    val templateView = templateViewList.firstOrNull { it.id == templateId } ?: return@mapNotNull null

                    return@mapNotNull TemplateViewItem(
                        template = templateView,
                        thumbnailPath = templateView.genThumbnailUrl()
                    )
                }
                .map { templateItem ->
                    val templateInfo = templateInfoList.firstOrNull { it.templateId == templateItem.template.id }

                    return@map ListItemModel.TemplateItem(
                        templateViewItem = templateItem,
                        templateInfo = templateInfo
                    )
                }
                .toList()
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emitTemplates(it) }, { notifyError() })
        DisposableUtils.addDisposable(disposable, compositeDisposable)
    }

    /**
     * The prefix is read on each call. With prefix P, id 42 and thumbnail a.jpg the result is P
     * followed by template/42/a.jpg; a null thumbnail leaves the path ending after 42/.
     */
    private fun TemplateView.genThumbnailUrl(): String {
        val thumbnail = this.thumbnail.orEmpty()
        val cdnPrefix = apiPrefs.templateCdnPrefix().get()
        return cdnPrefix + "template/${id}/${thumbnail}"
    }

    /**
     * Only builds the Maybe; the caller subscribes and disposes it, since it is not added to
     * compositeDisposable.
     */
    fun fetchUser(memberIdx: Int): Maybe<User> = templateRepository.getUser(memberIdx).toMaybe()

    fun updateIndex(index: Int) {
        // Launched in viewModelScope because emit suspends; the coroutine is cancelled if the view
        // model is cleared first.
        viewModelScope.launch { _indexState.emit(index) }
    }

    fun trackReport(templateId: Int) {
        analyticsExecutor.logEvent(EventTracker.EventType.TEMPLATE_EDITOR_REPORT, AnalyticsParam(userSeq = templateId))
    }
}
