/*
 * Loads video items through filter loaders into LiveData and loads first pages once storage
 * permission is granted. checkPermission waits for the first granted signal, then registers a
 * repository observer and resets all loaders on each change signal; loadVideos pushes each item
 * list to items on the main thread. Injected fields must be set before checkPermission or
 * onCleared, and every subscription is disposed in onCleared.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel

class VideoLoaderViewModel(application: Application) : AndroidViewModel(application) {
    private val _items = MutableLiveData<List<VideoViewItem>>()

    @Inject
    lateinit var permissionMediator: StoragePermissionManager

    @Inject
    lateinit var mediaLoaderRepository: MediaFolderRepository

    /**
     * Created from the application's base context as the view model is built, before injection.
     */
    private var mediaLoader: MediaFolderRepository.FilterLoaders = MediaFolderRepository.FilterLoaders(application.baseContext)

    private val disposables: CompositeDisposable = CompositeDisposable()

    private fun onItemsLoaded(list: List<VideoViewItem>) {
        _items.value = list
    }

    /**
     * Used as a filter, it passes only true values.
     */
    private fun isGranted(granted: Boolean) = granted

    private fun onPermissionSettled(unit: Unit) {
        mediaLoader.resetAllLoaders()
    }

    private fun subscribeGranted(
        loadPermissionGranted: (() -> Unit)?,
        granted: Boolean
    ) {
        // Runs the first-page load prepared in checkPermission, or nothing when permission was
        // already held then.
        mediaLoaderRepository.registerObserver {
            loadPermissionGranted?.invoke()
        }
        mediaLoaderRepository.getChangeSignal()
            .doOnNext { onPermissionSettled(it) }
            .subscribe()
            .addTo(disposables)
    }

    val refreshSignal: Subject<Unit> = PublishSubject.create()
    fun loadVideos() {
        // observeOn the main thread keeps the LiveData value assignment on it, as setValue
        // requires.
        mediaLoader.getFilterItems(MediaPickerViewModel.FilterType2.VIDEO)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                onItemsLoaded(it)
            }
            .subscribe()
            .addTo(disposables)
    }
    fun checkPermission() {
        // Decided at call time: the first-page load is only wired up when permission is missing
        // now and granted later.
        val loadPermissionGranted: (() -> Unit)? = if (!permissionMediator.isPermissionGranted) {
            { mediaLoader.loadFirstPages() }
        } else {
            null
        }
        permissionMediator.permissionGrantedFlow
            .filter(::isGranted)
            .firstElement()
            .subscribe({ granted ->
                subscribeGranted(
                    loadPermissionGranted,
                    granted
                )
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    val items: MutableLiveData<List<VideoViewItem>>
        get() = _items

    fun selectVideo() {
        mediaLoader.selectFilter(MediaPickerViewModel.FilterType2.VIDEO)
    }

    fun requestRefresh() {
        refreshSignal.onNext(Unit)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        mediaLoaderRepository.unregisterObserver()
    }
}
