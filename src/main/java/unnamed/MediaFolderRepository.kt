/*
 * Loads folder lists and paged media items from the device's MediaStore. MediaFolderRepository
 * asks ObserverRegistry to register one ContentObserver for the external video and image URIs on a
 * background HandlerThread. Once a registration completes, the repository loads both folder lists
 * through FolderQuery, stores them in state holders exposed as Flowables, runs an optional
 * callback, and emits on a change signal. FolderQuery reads image and video rows through SqlBrite
 * and groups them by bucket into FolderItems, led by an "ALL" entry. FilterLoaders keeps one
 * FilterLoader per filter type, and each one pages rows from the Files URI through MediaColumn
 * into VideoViewItems, with one PageState per bucket. Register and unregister calls are counted,
 * and the pipeline is torn down only when the count drops back to zero.
 */
package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.squareup.sqlbrite3.BriteContentResolver
import com.squareup.sqlbrite3.SqlBrite
import android.content.Context
import android.content.ContentUris
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.presentation.loader.FolderItem
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel.FilterType2
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

class MediaFolderRepository @Inject constructor(private val context: Context) {
    private val observerRegistry: ObserverRegistry = ObserverRegistry(context)
    private val disposables = CompositeDisposable()
    /**
     * Hot subject: a subscriber only receives signals emitted after it subscribed. It is fed from
     * the tail of the registerObserver pipeline by notifyChangeSignal.
     */
    private val changeSignal: PublishSubject<Unit> = PublishSubject.create()//저장소변경
    /**
     * Number of registerObserver calls not yet matched by unregisterObserver. Teardown happens
     * only on the transition from 1 to 0.
     */
    private val registerCount = AtomicInteger(0)
    /**
     * Latest folder list covering images and videos. It starts empty and is written on the main
     * thread by reloadAllFolders and reloadAllFoldersOnChange.
     */
    private val allFolders = StateHolder<List<FolderItem>>(emptyList())
    /**
     * Latest image-only folder list. It starts empty and is written on the main thread by the two
     * image reload methods.
     */
    private val imageFolders = StateHolder<List<FolderItem>>(emptyList())
    /**
     * Created on first use by whichever folder source runs first, then shared by both sources.
     */
    private var folderQuery: FolderQuery? = null

    /**
     * Builds the observation pipeline and keeps its subscription in disposables. onChanged may be
     * null, in which case that step does nothing.
     */
    fun registerObserver(onChanged: (() -> Unit)?) {
        registerCount.incrementAndGet()
        // Drops any earlier pipeline, so repeated registrations keep a single active subscription
        // while the counter still rises on each call.
        disposables.clear()
        // Below, the two observeUri Maybes each emit the shared ChangeObserver once it is
        // registered. The first throttleFirst drops an emission that arrives within 100 ms of the
        // one before, so two registrations finishing together can collapse into one pass. Each
        // pass reloads both lists, invokes onChanged, waits for the first Uri from the observer's
        // state holder, reloads both lists again, and then signals.
        Log.d(TAG, "registerContentObserver ${registerCount.get()}")
        (Flowable.merge(
                observerRegistry.observeUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).toFlowable(),
                observerRegistry.observeUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).toFlowable()
            ).subscribeOn(Schedulers.io())
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .flatMapMaybe { observer: ObserverRegistry.ChangeObserver -> reloadAllFolders(observer) }
                .flatMapMaybe { observer: ObserverRegistry.ChangeObserver -> reloadImageFolders(observer) }
                .doOnNext { onChanged?.invoke() }
                .flatMapSingle { latestUri(it) }
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .flatMapMaybe { uri: Uri -> reloadAllFoldersOnChange(uri) }
                .flatMapMaybe { uri: Uri -> reloadImageFoldersOnChange(uri) }
                .subscribe({ notifyChangeSignal(it) }, { logError(it) })).addTo(disposables)
    }

    /**
     * Extra calls made while the count is already zero change nothing apart from the log line.
     */
    fun unregisterObserver() {
        if (registerCount.get() > 0) {
            if (registerCount.decrementAndGet() == 0) {
                // Clearing disposes the pipeline but keeps disposables usable, so a later
                // registerObserver can add a new subscription.
                disposables.clear()
                // Drops the observer reference and stops its HandlerThread, so the next observeUri
                // starts a fresh thread.
                observerRegistry.release()
            }
        }
        Log.d(TAG, "unregisterContentObserver ${registerCount.get()}")
    }

    /**
     * Returns the subject itself rather than a read-only Observable view of it.
     */
    fun getChangeSignal(): PublishSubject<Unit> {
        return changeSignal
    }

    /**
     * Flowable from the allFolders state holder. It carries whatever the reload methods store.
     */
    fun getAllFolders(): Flowable<List<FolderItem>> {
        return allFolders.flowable
    }

    fun getImageFolders(): Flowable<List<FolderItem>> {
        return imageFolders.flowable
    }

    /**
     * The null check and the creation are not synchronized with imageFolderSource. Both rely on
     * the first caller to set folderQuery.
     */
    private fun allFolderSource(context: Context): Maybe<List<FolderItem>> {
        if (folderQuery == null) {
            folderQuery = FolderQuery(context)
        }
        return folderQuery!!.getAllFolders()
    }

    private fun imageFolderSource(context: Context): Maybe<List<FolderItem>> {
        if (folderQuery == null) {
            folderQuery = FolderQuery(context)
        }
        return folderQuery!!.getImageFolders()
    }

    // 변경된 Uri를 받으면 전체 폴더 목록을 다시 불러온다
    private fun reloadAllFoldersOnChange(changedUri: Uri): MaybeSource<Uri> {
        // Queries on the io scheduler, stores the result on the main thread, then maps back to
        // changedUri for the next stage. If the Maybe completes empty, map never runs and
        // flatMapMaybe passes nothing on, so no change signal follows for that Uri.
        return allFolderSource(context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { currentFolder: List<FolderItem> ->
                allFolders.setValue(currentFolder)//업데이트
            }
            .map { changedUri }
    }

    // 변경된 Uri를 받으면 이미지 폴더 목록을 다시 불러온다
    private fun reloadImageFoldersOnChange(changedUri: Uri): MaybeSource<Uri> {
        // Has no subscribeOn, unlike the all-folder variant. The SqlBrite resolver in FolderQuery
        // was built with Schedulers.io() as its query scheduler. Results are stored on the main
        // thread before the Uri is passed on.
        return imageFolderSource(context)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { currentFolder: List<FolderItem> ->
                imageFolders.setValue(currentFolder)//업데이트
            }
            .map { changedUri }
    }

    /**
     * Same as reloadAllFoldersOnChange, but it carries the ChangeObserver through, so the first
     * half of the pipeline can later read that observer's Uri holder.
     */
    private fun reloadAllFolders(changedUri: ObserverRegistry.ChangeObserver): MaybeSource<ObserverRegistry.ChangeObserver> {
        return allFolderSource(context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { currentFolder: List<FolderItem> ->
                allFolders.setValue(currentFolder)//업데이트
            }
            .map { changedUri }
    }

    /**
     * Image-list counterpart of reloadAllFolders. The ChangeObserver passes through unchanged
     * after the list is stored.
     */
    private fun reloadImageFolders(changedUri: ObserverRegistry.ChangeObserver): MaybeSource<ObserverRegistry.ChangeObserver> {
        return imageFolderSource(context)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { currentFolder: List<FolderItem> ->
                imageFolders.setValue(currentFolder)//업데이트
            }
            .map { changedUri }
    }

    /**
     * Takes the first value the observer's uriSubject flowable emits. If that flowable completes
     * without a value, the Single fails with NoSuchElementException, which ends the pipeline
     * through logError.
     */
    private fun latestUri(changedUri: ObserverRegistry.ChangeObserver): Single<Uri> {
        return changedUri.uriSubject.flowable.firstOrError()
    }

    /**
     * The Uri is not used; subscribers only learn that a pass finished.
     */
    private fun notifyChangeSignal(uri: Uri) {
        changeSignal.onNext(Unit)
    }

    /**
     * Serves as the pipeline's onError. After it runs, the Rx chain has terminated and stays
     * inactive until registerObserver builds it again.
     */
    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Owns at most one HandlerThread and one ChangeObserver at a time. Every URI passed to
     * observeUri is registered with that same observer, so its callbacks run on that thread's
     * Looper.
     */
    class ObserverRegistry(private val context: Context) {
        private var observerThread: ObserverThread? = null
        private var observer: ChangeObserver? = null

        /**
         * Creates the observer on the first call, bound to a Handler on the given looper, and
         * reuses it afterwards. The true argument is notifyForDescendants, so changes to URIs
         * below uri also reach the observer.
         */
        private fun registerOnLooper(uri: Uri, looper: Looper): ChangeObserver {
            if (observer == null) {
                observer = ChangeObserver(Handler(looper))
            }
            context.contentResolver.registerContentObserver(
                uri, true, observer!!
            )
            return observer!!
        }

        /**
         * quitSafely lets messages that are already due run before the looper stops. Clearing both
         * fields makes the next observeUri build a new thread and observer.
         */
        fun release() {
            observer = null
            observerThread?.quitSafely()
            observerThread = null
        }

        /**
         * 미디어 데이터 변경을 감지하기 위해 ContentObserver를 등록한다
         *
         * HandlerThread의 Looper가 준비될 때까지 기다린 뒤 등록한다
         */
        fun observeUri(uri: Uri): Maybe<ChangeObserver> {
            // Starting the thread leads to onLooperPrepared on that thread, which feeds
            // looperSubject.
            if (observerThread == null) {
                observerThread = ObserverThread("contentObserverHT")
                observerThread!!.start()
            }
            // looperSubject is a BehaviorSubject, so a subscriber arriving after the looper is
            // ready still receives it. firstElement takes that one value and completes, and map
            // performs the registration on whichever thread delivered the looper.
            return observerThread!!.looperSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .firstElement()
                .map { registerOnLooper(uri, it) }
        }

        /**
         * Records each reported change in uriSubject. onChange runs on the Handler passed in,
         * which is the observer thread here.
         */
        class ChangeObserver(handler: Handler) : ContentObserver(handler) {
            /**
             * Starts at Uri.EMPTY until the first onChange arrives.
             */
            val uriSubject = StateHolder(Uri.EMPTY)

            override fun onChange(selfChange: Boolean, uri: Uri) {
                super.onChange(selfChange, uri)
                uriSubject.setValue(uri)
            }
        }

        /**
         * A HandlerThread that publishes its Looper once the thread has prepared it.
         */
        private class ObserverThread(looperName: String) : HandlerThread(looperName) {
            val looperSubject: Subject<Looper> = BehaviorSubject.create()

            override fun onLooperPrepared() {
                super.onLooperPrepared()
                // looper is non-null at this point because onLooperPrepared runs after
                // Looper.prepare on the new thread.
                looperSubject.onNext(looper)
            }
        }
    }

    /**
     * The order of the entries defines the projection order, and readVideoItem reads columns by
     * ordinal. Reordering or inserting an entry therefore shifts every index it reads.
     */
    private enum class MediaColumn(private val column: String) {
        PATH(MediaStore.MediaColumns.DATA),
        MIME_TYPE(MediaStore.MediaColumns.MIME_TYPE),
        HEIGHT(MediaStore.MediaColumns.HEIGHT),
        WIDTH(MediaStore.MediaColumns.WIDTH),
        DURATION(MediaStore.MediaColumns.DURATION),
        ID(MediaStore.MediaColumns._ID);

        fun getColumnName(): String {
            return column
        }

        companion object {
            /**
             * Files table on the external volume, which holds images and videos in one content
             * URI.
             */
            val contentUri: Uri = MediaStore.Files.getContentUri("external")

            /**
             * Projection in declaration order, so cursor column i matches the entry with ordinal
             * i.
             */
            fun getColumnNames(): Array<String> {
                return values().map { it.getColumnName() }.toTypedArray()
            }

            /**
             * Returns null when a row has no mime type, is neither image nor video, points to a
             * file that is missing on disk, or is a video shorter than 1 ms. Otherwise it returns
             * the parent directory's absolute path, the parent's name and the item. For example,
             * path /storage/emulated/0/DCIM/Camera/a.jpg yields (/storage/emulated/0/DCIM/Camera,
             * Camera, item).
             */
            fun readVideoItem(cursor: Cursor, contentUri: Uri): Triple<String, String, VideoItem>? {
                val path = cursor.getString(PATH.ordinal)
                val mimeType = cursor.getString(MIME_TYPE.ordinal) ?: return null
                val height = cursor.getInt(HEIGHT.ordinal)
                val width = cursor.getInt(WIDTH.ordinal)
                val duration = cursor.getLong(DURATION.ordinal)
                val id = cursor.getLong(ID.ordinal)

                val type: MediaItemType = when {
                    mimeType.startsWith("image") -> MediaItemType.IMAGE

                    mimeType.startsWith("video") -> MediaItemType.VIDEO

                    else -> return null
                }
                val file = File(path)
                if (file.exists().not()) {
                    return null
                }
                // Only videos need a positive duration. An image passes whatever its duration
                // column holds.
                if (type == MediaItemType.VIDEO && duration < 1L) {
                    return null
                }

                val videoItem = VideoItem(path, duration, width, height, id, type).apply {
                    // For id 42 the uri becomes contentUri followed by /42. If appending throws,
                    // runCatching leaves uri null instead of dropping the item.
                    uri = runCatching {
                        ContentUris.withAppendedId(contentUri, id)
                    }.getOrNull()
                }
                return Triple(file.parentFile.absolutePath, file.parentFile.name, videoItem)
            }

            /**
             * Newest first by date added.
             */
            const val SORT_ORDER = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            const val SELECTION_VIDEO = "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
            /**
             * Contains six ? placeholders, so it needs six selection arguments in the same call.
             */
            const val SELECTION_IMAGE = "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} AND (" +
                    "${MediaStore.Images.Media.MIME_TYPE}=? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE}=? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE}=? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE}=? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE}=? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE}=?" +
                    ")"
        }
    }

    /**
     * Holds one FilterLoader for each of ALL, IMAGE and VIDEO. Each loader's init runs
     * selectBucket("ALL"), which queries straight away, so constructing FilterLoaders runs three
     * queries on the calling thread.
     */
    class FilterLoaders(context: Context) {
        private val disposables = CompositeDisposable()
        private val loaderMap: HashMap<FilterType2, FilterLoader> = hashMapOf(
            FilterType2.ALL to FilterLoader(context, FilterType2.ALL),
            FilterType2.IMAGE to FilterLoader(context, FilterType2.IMAGE),
            FilterType2.VIDEO to FilterLoader(context, FilterType2.VIDEO)
        )

        /**
         * Switches every loader to the bucket on the io scheduler. updateBucket ignores an empty
         * bucket or a bucket that is already selected.
         */
        fun setBucketFilter(bucket: String) {
            Maybe.fromCallable {
                loaderMap.values.forEach {
                    it.updateBucket(bucket)
                }
            }
                .subscribeOn(Schedulers.io())
                .subscribe()
                .let {
                    it.addTo(disposables)
                }
        }

        fun clearSubscriptions() {
            // dispose, not clear: under RxJava rules, any Disposable added afterwards is disposed
            // at once. Work started by setBucketFilter or selectFilter after this can therefore be
            // cancelled before it runs.
            disposables.dispose()
        }

        /**
         * Runs on the caller's thread. A FilterType2 value without a loader in the map is skipped
         * by the safe call.
         */
        fun loadFirstPages() {
            FilterType2.values().forEach {
                loaderMap[it]?.loadFirst()
            }
        }

        /**
         * For a type with no loader this returns a new, empty subject that no loader ever feeds.
         */
        fun getFilterItems(filterType: FilterType2): BehaviorSubject<List<VideoViewItem>> {
            return loaderMap[filterType]?.itemSubject ?: BehaviorSubject.create()
        }

        /**
         * Loads the next page of the chosen filter on the io scheduler. loadMore itself returns
         * early if that loader is busy or already finished.
         */
        fun selectFilter(filterType: FilterType2) {
            Maybe.fromCallable {
                loaderMap[filterType]?.loadMore()
            }
                .subscribeOn(Schedulers.io())
                .subscribe()
                .let {
                    it.addTo(disposables)
                }
        }

        /**
         * Each loader clears all its bucket states and reloads its first page on the caller's
         * thread.
         */
        fun resetAllLoaders() {
            loaderMap.values.forEach {
                it.reset()
            }
        }

        /**
         * Resets the selected flag and the index in place on every item in each loader's last
         * emitted list. These may be copies emitted by loadFirst or loadMore, or a bucket's live
         * items list emitted by selectBucket.
         */
        fun clearSelectionState() {
            try {
                val items = ArrayList<VideoViewItem>()
                val selectedItemMaps = loaderMap.values.filter {
                    // getValue is null for a loader that has not emitted yet. Those loaders are
                    // skipped, so the !! below holds.
                    it.itemSubject.getValue() != null
                }
                selectedItemMaps.forEach {
                    items.addAll(it.itemSubject.getValue()!!)
                }
                items.forEach {
                    it.selected = false
                    it.index = -1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Paging state for one bucket. totalCount is the cursor's row count, loadPosition is the
     * cursor position reached by the last read (the next unread row), and loadSize is the page
     * size, 32 by default.
     */
    class PageState(
        val items: MutableList<VideoViewItem>,
        var totalCount: Int,
        var loadPosition: Int,
        var loadSize: Int = 32,
    )

    /**
     * Pages MediaStore rows for one filter type and the current bucket. Results are pushed into
     * itemSubject, and one PageState is cached per bucket.
     */
    class FilterLoader(
        private val context: Context,
        private val filterType: FilterType2,
    ) {
        /**
         * The value "ALL" means the selection has no bucket restriction.
         */
        private var bucketId: String = "ALL"
        private var page = PageState(ArrayList(), 0, 0)
        /**
         * Set while a query is being read. loadMore returns at once while it is set.
         */
        private val loading = AtomicBoolean(false)
        val itemSubject: BehaviorSubject<List<VideoViewItem>> = BehaviorSubject.create()

        private var selection = ""
        /**
         * Keyed by bucket value, so returning to a bucket reuses its items and position instead of
         * starting over.
         */
        private val pageStates: MutableMap<String, PageState> = mutableMapOf()

        init {
            selectBucket(bucketId)
        }

        /**
         * Builds the SQL selection for the filter type and bucket, then switches page to that
         * bucket's state. For VIDEO with value 123, the bucket clause appended is " AND
         * bucket_id=123", and "ALL" adds no clause.
         */
        private fun selectBucket(value: String) {
            selection = when (filterType) {
                FilterType2.VIDEO -> {
                    buildString {
                        append("${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}")
                        if (value != "ALL") {
                            append(" AND ")
                            append("${MediaStore.Video.Media.BUCKET_ID}=$value")
                        }
                    }
                }

                // Six mime placeholders, matched by the six-entry argument arrays in loadFirst and
                // loadMore.
                FilterType2.IMAGE -> {
                    buildString {
                        append("${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
                        append(" AND ")
                        append("(")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(")")
                        if (value != "ALL") {
                            append(" AND ")
                            append("${MediaStore.Images.Media.BUCKET_ID}=$value")
                        }
                    }
                }

                else -> {
                    // Selects videos, or images with one of the six mime types. The outer
                    // parentheses keep a bucket clause applied to both branches.
                    buildString {
                        append("(")
                        append("(")
                        append("${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}")
                        append(")")
                        append(" OR ")
                        append("(")
                        append("${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
                        append(" AND ")
                        append("(")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(" OR ")
                        append("${MediaStore.Images.Media.MIME_TYPE}=?")
                        append(")")
                        append(")")
                        append(")")
                        if (value != "ALL") {
                            append(" AND ")
                            append("${MediaStore.Files.FileColumns.BUCKET_ID}=$value")
                        }
                    }
                }
            }
            // Reuses the cached state for this bucket, or creates and stores an empty one.
            page = pageStates[value] ?: PageState(ArrayList(), 0, 0).let {
                pageStates[value] = it
                it
            }
            // Emits page.items itself, not a copy, so subscribers at once see what is cached for
            // this bucket.
            itemSubject.onNext(page.items)
            // A page with position 0 and count 0 is treated as never loaded. This includes a
            // bucket whose earlier query found no rows, which gets loadFirst again. Any other page
            // continues with loadMore.
            if (page.loadPosition == 0 && page.totalCount == 0) {
                loadFirst()
            } else {
                loadMore()
            }
        }

        /**
         * Replaces the page's items with up to loadSize items from the start of the query. IMAGE
         * and ALL pass the six mime types, and VIDEO passes null because its selection has no
         * placeholders. If the query returns null, nothing changes. Exceptions are only logged.
         */
        fun loadFirst() {
            try {
                context.contentResolver.query(
                    MediaColumn.contentUri,
                    MediaColumn.getColumnNames(),
                    selection,
                    when (filterType) {
                        FilterType2.IMAGE -> {
                            arrayOf(
                                "image/jpeg",
                                "image/png",
                                "image/gif",
                                "image/x-ms-bmp",
                                "image/heic",
                                "image/heif"
                            )
                        }

                        FilterType2.VIDEO -> {
                            null
                        }

                        else -> {
                            arrayOf(
                                "image/jpeg",
                                "image/png",
                                "image/gif",
                                "image/x-ms-bmp",
                                "image/heic",
                                "image/heif"
                            )
                        }
                    },
                    MediaColumn.SORT_ORDER
                )?.use {
                    loading.set(true)
                    page.items.clear()
                    page.totalCount = it.count
                    // With an empty cursor the count check below skips reading, and loadPosition
                    // is then taken from the cursor's resulting position.
                    it.moveToFirst()
                    //첫번째위치
                    if (it.position > -1 && it.count > 0) {
                        page.loadPosition = it.position
                        MediaColumn.readVideoItem(it, MediaColumn.contentUri)?.let { item ->
                            page.items.add(VideoViewItem(item.third))
                        }
                        // The loop counts added items, not rows, so rows rejected by readVideoItem
                        // do not fill the page. With 100 rows and 5 rejected among the first 37,
                        // the cursor stops at row 37 with 32 items.
                        if (it.moveToNext()) {
                            //MAX 32개 or 파일 마지막까지
                            val maxLength =
                                if (it.count > page.loadSize) page.loadSize else it.count

                            // Each pass reads a row, then moves on, so the cursor always ends on
                            // the next unread row. If the rows run out, the position equals the
                            // count, and loadMore then returns early because totalCount <=
                            // loadPosition.
                            while (page.items.size < maxLength) {
                                MediaColumn.readVideoItem(it, MediaColumn.contentUri)?.let { item ->
                                    page.items.add(VideoViewItem(item.third))
                                }
                                if (it.moveToNext().not())
                                    break
                            }
                        }
                    }
                    //마지막에 있는 파일포지션정보를 같이 넘겨준다
                    page.loadPosition = it.position
                    // Emits a copy, so later changes to page.items do not change lists that
                    // subscribers already hold.
                    itemSubject.onNext(page.items.toList())
                    loading.set(false)
                }
            } catch (e: Exception) {
                Log.w(TAG, "loadFirst ${e.message}")
            }
        }

        /**
         * Appends the next page to page.items by querying again and moving to the saved position.
         */
        fun loadMore() {
            if (loading.get()) {
                return
            }
            // loadPosition reaches totalCount once the cursor has run past the last row, so this
            // stops any further queries.
            if (page.totalCount <= page.loadPosition) {
                return//loading complete
            }
            try {
                loading.set(true)
                // The last page is clamped to the rows left. With 100 rows and loadPosition 96,
                // this page's size becomes 4; page.loadSize keeps its value for later pages.
                var pageSize = page.loadSize
                if (page.loadPosition + page.loadSize >= page.totalCount) {
                    pageSize = page.totalCount - page.loadPosition
                }
                context.contentResolver.query(
                    MediaColumn.contentUri,
                    MediaColumn.getColumnNames(),
                    selection,
                    when (filterType) {
                        FilterType2.IMAGE -> {
                            arrayOf(
                                "image/jpeg",
                                "image/png",
                                "image/gif",
                                "image/x-ms-bmp",
                                "image/heic",
                                "image/heif"
                            )
                        }

                        FilterType2.VIDEO -> {
                            null
                        }

                        else -> {
                            arrayOf(
                                "image/jpeg",
                                "image/png",
                                "image/gif",
                                "image/x-ms-bmp",
                                "image/heic",
                                "image/heif"
                            )
                        }
                    },
                    MediaColumn.SORT_ORDER
                )?.use {
                    // The count is refreshed from the new query, so rows added or removed since
                    // the previous query change where paging stops.
                    page.totalCount = it.count
                    // loadPosition holds the next unread row, which is read first. The loop then
                    // adds up to pageSize more items, counting only rows that produced an item.
                    it.moveToPosition(page.loadPosition)
                    //기존 위치부터
                    if (it.position > -1 && it.count > 0) {
                        page.loadPosition = it.position
                        MediaColumn.readVideoItem(it, MediaColumn.contentUri)?.let { item ->
                            page.items.add(VideoViewItem(item.third))
                        }
                        if (it.moveToNext()) {
                            //MAX 32개 or 파일 마지막까지
                            var loadSize = 0
                            while (loadSize < pageSize) {
                                MediaColumn.readVideoItem(it, MediaColumn.contentUri)?.let { item ->
                                    page.items.add(VideoViewItem(item.third))
                                    loadSize++
                                }
                                if (it.moveToNext().not())
                                    break
                            }
                        }
                    }
                    //마지막에 있는 파일포지션정보를 같이 넘겨준다
                    page.loadPosition = it.position
                    itemSubject.onNext(page.items.toList())
                    loading.set(false)
                } ?: loading.set(false)
            } catch (e: Exception) {
                Log.w(TAG, "loadMore ${e.message}")
            }
        }

        /**
         * The current page is one of the cached states, so it is cleared too before loadFirst
         * reloads it with the current selection.
         */
        fun reset() {
            pageStates.forEach {
                it.value.items.clear()
                it.value.loadPosition = 0
                it.value.totalCount = 0
            }
            loadFirst()
        }

        /**
         * An empty value is ignored, and the current bucket does not trigger a reload. bucketId is
         * updated only after selectBucket has rebuilt the selection and loaded.
         */
        fun updateBucket(value: String) {
            if (value.isEmpty()) return
            if (value != bucketId) {
                //filter로 이동
                selectBucket(value)
            }
            bucketId = value
        }
    }

    /**
     * Builds folder lists from single SqlBrite query results for images and videos.
     */
    class FolderQuery(private val context: Context) {
        private val imageProjection: Array<String> = arrayOf(
            "_id",
            "_data",
            "date_added",
            "datetaken",
            "mime_type",
            "bucket_display_name",
            "bucket_id"
        )
        private val videoProjection: Array<String> = arrayOf(
            "_id",
            "_data",
            "date_added",
            "datetaken",
            "mime_type",
            "bucket_display_name",
            "bucket_id",
            "duration"
        )
        /**
         * SqlBrite runs the queries on Schedulers.io(). Its query Observables stay open for
         * further change notifications, which is why the callers take only the first emission.
         */
        private val sqlBrite: BriteContentResolver = SqlBrite.Builder().build().wrapContentProvider(
            context.contentResolver, Schedulers.io()
        )

        inner class MediaRecord(
            val bucketId: Long,
            val bucketName: String,
            val filePath: String,
            id: Long,
            val dateAdded: Long
        )

        /**
         * A missing bucket name becomes "Archive" and a missing path becomes "". Records with ""
         * paths are removed before grouping in mergeFolderLists and firstFolderList.
         */
        private fun Cursor.mapImageRow(): MediaRecord {
            val bucketName =
                getString(getColumnIndex("bucket_display_name"))
                    ?: "Archive"
            val bucketId = getLong(getColumnIndex("bucket_id"))
            val imageId = getLong(getColumnIndex("_id"))
            val imagePath: String = getString(getColumnIndex("_data"))
                ?: ""
            val dateAdded = getLong(getColumnIndex("date_added"))
            return MediaRecord(
                bucketId, bucketName, imagePath, imageId, dateAdded
            )
        }

        /**
         * Same fallbacks as mapImageRow: "Archive" for a missing bucket name, "" for a missing
         * path.
         */
        private fun Cursor.mapVideoRow(): MediaRecord {
            val videoId = getLong(getColumnIndex("_id"))
            val videoPath = getString(getColumnIndex("_data"))
            val bucketName =
                getString(getColumnIndex("bucket_display_name"))
                    ?: "Archive"
            val bucketId = getLong(getColumnIndex("bucket_id"))
            val dateAdded = getLong(getColumnIndex("date_added"))
            return MediaRecord(
                bucketId, bucketName, videoPath ?: "", videoId, dateAdded
            )
        }

        /**
         * Sorts the receiver in place, newest first, then groups records by bucketId in first-seen
         * order. Each folder's thumbnail is therefore its newest file, and the ALL folder counts
         * every record. Example: A(bucket 1, date 5), B(bucket 2, date 9), C(bucket 1, date 7)
         * gives bucket 2 = B with count 1, bucket 1 = C with count 2, and ALL = B with count 3.
         * Folders are then sorted by title, and ALL goes first.
         */
        private fun MutableList<MediaRecord>.buildFolderList(): List<FolderItem> {
            val categories: MutableList<FolderItem> = ArrayList()
            var allFolderPath: String? = null
            val folderMap: MutableMap<Long, FolderItem> = LinkedHashMap()
            var allMediaCount = 0
            val list = this
            // Sorting mutates the list passed in, not a copy.
            if (list.size > 1) {
                list.sortByDescending { it.dateAdded }
            }
            for (record in list) {
                if (folderMap[record.bucketId] == null) {
                    val folder = FolderItem(
                        record.bucketName,
                        record.filePath
                    )
                    folder.thumbnailPath = record.filePath
                    folder.bucketId = record.bucketId.toString()
                    folderMap[record.bucketId] = folder
                    categories.add(folder)
                }
                // The first record after sorting is the newest, so it becomes the ALL folder's
                // thumbnail.
                if (allFolderPath == null) {
                    allFolderPath = record.filePath
                }
                folderMap[record.bucketId]?.run {
                    numOfItem = (folderMap[record.bucketId]?.numOfItem ?: 0) + 1
                }
                allMediaCount++
            }
            val allFolder: FolderItem = FolderItem.createAllFolder()
            allFolder.numOfItem = allMediaCount
            allFolder.thumbnailPath = allFolderPath ?: ""
            allFolder.bucketId = "ALL"
            if (categories.size > 1) {
                categories.sortBy { it.title }
            }
            categories.add(0, allFolder)
            return categories.toList()
        }

        /**
         * Images with a positive size and one of six mime types. The final true asks for
         * notifications from descendant URIs too.
         */
        private fun imageRecords(): Observable<List<MediaRecord>> {
            return sqlBrite.createQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageProjection,
                    "_size > 0 AND " +
                            "(mime_type=? OR mime_type=? OR " +
                            "mime_type=? OR mime_type=? OR " +
                            "mime_type=? OR mime_type=?)",
                    arrayOf(
                        "image/jpeg",
                        "image/png",
                        "image/x-ms-bmp",
                        "image/gif",
                        "image/heic",
                        "image/heif"
                    ),
                    null,
                    true
                ).mapToList { it.mapImageRow() }
        }

        /**
         * Videos with a positive size and duration. The selection has no placeholders, so no
         * arguments are passed.
         */
        private fun videoRecords(): Observable<List<MediaRecord>> {
            return sqlBrite.createQuery(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection,
                    "_size> 0 AND duration> 0",
                    null,
                    null,
                    true
                ).mapToList { it.mapVideoRow() }
        }

        /**
         * take(1) makes the Observable complete after the first result, which concat and toList
         * need before they can move on.
         */
        private fun firstImageBatch(): ObservableSource<List<MediaRecord>> = imageRecords().take(1L)

        private fun firstVideoBatch(): ObservableSource<List<MediaRecord>> = videoRecords().take(1L)

        /**
         * Flattens the image and video batches, drops records with "" paths, and then groups as
         * buildFolderList does. allFolderPath is set only when the first folder is created, and
         * that record is still the newest overall.
         */
        private fun List<List<MediaRecord>>.mergeFolderLists(): List<FolderItem> {
            val categories: MutableList<FolderItem> = java.util.ArrayList()
            val folderMap: MutableMap<Long, FolderItem> = LinkedHashMap()

            val pathSet = java.util.ArrayList<MediaRecord>()
            var allMediaCount = 0
            var allFolderPath: String? = null
            val list = this
            for (record in list) {
                val split = record.filter { it.filePath.isNotEmpty() }
                pathSet.addAll(split)
            }
            if (pathSet.size > 1) {
                pathSet.sortByDescending { it.dateAdded }
            }
            for (record in pathSet) {
                if (folderMap[record.bucketId] == null) {
                    val folder = FolderItem(
                        record.bucketName,
                        record.filePath
                    )
                    folder.thumbnailPath = record.filePath
                    folder.bucketId = record.bucketId.toString()
                    folderMap[record.bucketId] = folder
                    if (allFolderPath == null) {
                        allFolderPath = record.filePath
                    }
                    categories.add(folder)
                }
                folderMap[record.bucketId]?.run {
                    numOfItem = (folderMap[record.bucketId]?.numOfItem ?: 0) + 1
                }
                allMediaCount++
            }
            val allFolder: FolderItem = FolderItem.createAllFolder()
            allFolder.numOfItem = allMediaCount
            allFolder.thumbnailPath = allFolderPath ?: ""
            allFolder.bucketId = "ALL"

            if (categories.size > 1) {
                categories.sortBy { it.title }
            }
            categories.add(0, allFolder)
            return categories.toList()
        }

        /**
         * defer starts each query only on subscription. concat subscribes to videos after images
         * completes, and toList gathers both batches into one list of two. The Maybe emits that
         * merged list unless a query fails.
         */
        fun getAllFolders(): Maybe<List<FolderItem>> {
            val images = Observable.defer {
                firstImageBatch()
            }
            val videos = Observable.defer {
                firstVideoBatch()
            }
            return Observable.concat(
                images, videos
            ).toList().map { it.mergeFolderLists() }.toMaybe()
        }

        /**
         * Uses only the first batch in the list and removes records whose path is empty.
         */
        private fun List<List<MediaRecord>>.firstFolderList(): MutableList<MediaRecord> {
            return first().filter {
                it.filePath.isNotEmpty()
            }.toMutableList()
        }

        /**
         * Runs buildFolderList when the Maybe is subscribed, not when this is called.
         */
        private fun MutableList<MediaRecord>.buildFoldersDeferred(): MaybeSource<List<FolderItem>> {
            return Maybe.fromCallable { this.buildFolderList() }
        }

        /**
         * Takes the first image query result, then groups it into folders with the ALL folder
         * first.
         */
        fun getImageFolders(): Maybe<List<FolderItem>> {
            return imageRecords()
                .toFlowable(BackpressureStrategy.LATEST)
                .take(1L)
                .toList()
                .map {
                    //0번째 리스트만 갖고오는데 Ui에서 파일이 없을경우를 감안해서 빈 경로가 제외된 리스트를 사용해야한다
                    it.firstFolderList()
                }
                .flatMapMaybe {
                    it.buildFoldersDeferred()
                }
        }
    }


    companion object {
        /**
         * Log tag shared by the repository and FilterLoader.
         */
        const val TAG = "ft0"
    }
}
