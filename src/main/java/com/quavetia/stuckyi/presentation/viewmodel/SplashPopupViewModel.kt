/*
 * Loads edit popups as the view model is created, keeps those still available, and publishes them
 * unless a popup is already in progress. The repository's inProgress flag gates the flow. While it
 * is unset, isPopupPending returns true and loaded results are published. markPopupShown and
 * recordPopupSeen set the flag, so later loads are not published. toSchemeLink turns a popup's
 * scheme string into a SchemeHandler, or null.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.SplashResult
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import unnamed.NoticeSplashManager
import javax.inject.Inject

class SplashPopupViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    companion object {

        private const val TAG = "nd"
    }

    private val disposables = CompositeDisposable()
    /**
     * Starts with an empty list so subscribers get a value at once, before the load finishes.
     */
    val splashResultsSubject = BehaviorSubject.createDefault<List<SplashResult>>(listOf())
    val splashStore = ProjectLoadState()

    @Inject
    lateinit var noticeSplashRepository: NoticeSplashManager

    /**
     * Calls updateAndCheckAvailable on every result and keeps only those for which it returns
     * true.
     */
    private fun filterAvailable(results: List<SplashResult>) =
        results.filter { it.updateAndCheckAvailable() }

    private fun onEditPopupsLoaded(editPopupResults: List<SplashResult>) {
        editPopupResults.forEach {
            Log.d(TAG, "editPopup:$it")
        }
        // When a popup is already in progress, the loaded results are logged but dropped, and the
        // subject keeps its previous list.
        if (!noticeSplashRepository.inProgress.get()) {
            splashResultsSubject.onNext(editPopupResults)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun isPopupPending(): Boolean {
        return !noticeSplashRepository.inProgress.get()
    }

    fun markPopupShown() {
        noticeSplashRepository.inProgress.set(true)
    }

    /** Dagger calls it once the repository is injected, so the edit popups load as the view model is made. */
    @Inject
    fun loadEditPopups() {
        // On error, the stack trace is printed and nothing is emitted, so the subject keeps its
        // last value.
        noticeSplashRepository.getSplashResults(PopupType.EDIT_POPUP)
            .toObservable()
            .map(::filterAvailable)
            .subscribe(::onEditPopupsLoaded, Throwable::printStackTrace)
            .addTo(disposables)
    }

    fun toSchemeLink(editPopup: SplashResult): SchemeHandler? {
        // A missing scheme returns null, and any exception from parsing or building the handler
        // also yields null.
        val scheme = editPopup.scheme ?: return null
        return try {
            SchemeHandler(Uri.parse(scheme))
        } catch (e: Throwable) {
            null
        }
    }

    fun recordPopupSeen(splash: SplashResult) {
        // Records the view: a seenCount of 2 becomes 3 and null becomes 1. The first-seen time is
        // kept if set, otherwise it becomes now, and the last-seen time is always now.
        noticeSplashRepository.recordSplashInfo(
            splash.id,
            (splash.seenCount ?: 0) + 1,
            splash.firstSeenTime ?: System.currentTimeMillis(),
            System.currentTimeMillis()
        )
        noticeSplashRepository.inProgress.set(true)
    }
}
