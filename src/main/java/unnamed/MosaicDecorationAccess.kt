package unnamed

import android.view.View
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/*
 * The mosaic fragment's members under the names its decoration-layout observer
 * (MosaicDecorationLayoutObserver.kt: the extension functions that follow the decoration layout's events
 * and stack) reads them by.
 */

/** The editor's view model, the fragment's mediaViewModel. */
val MosaicEditorFragment.editorViewModel: EditorViewModel2
    get() = mediaViewModel

/** The sub-menu bar's view model, the fragment's submenuViewModel. */
val MosaicEditorFragment.menuViewModel: MenuViewModel
    get() = submenuViewModel

/** The analytics sink of the fragment. */
val MosaicEditorFragment.eventTracker: AnalyticsDispatcher
    get() = analyticsExecutor

/** A view of the fragment's layout by id, or null before the view is made or after it is gone. */
fun MosaicEditorFragment.findCachedViewById(id: Int): View? = view?.findViewById(id)

/** Adds this subscription to [composite], so it is disposed together with the others there. */
fun Disposable.addDisposable(composite: CompositeDisposable) {
    composite.add(this)
}
