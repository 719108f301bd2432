/*
 * Lets the user choose a canvas background for the selected media from a horizontal list of
 * backgrounds, grouped under a strip of category tabs. The two RecyclerViews stay in sync in both
 * directions. Scrolling the background list highlights the category of the visible item, and
 * tapping a category jumps the list to that category's first item; the shared isScrolling flag
 * keeps scrolls started from code from being overridden by the scroll listener. Taps on background
 * items go through one shared stream and are routed by data type: patterns and gradients go
 * through applyBackgroundData, imported images are applied directly, server images are downloaded
 * first, and the import button posts an import request. Each choice is written into
 * mediaViewModel's current play info at once. onDestroyView then commits the edit if submit was
 * tapped, or clears it otherwise.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.downloader.ZipDownloadLoader
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.applyBackgroundToAllMedia
import com.quavetia.stuckyi.presentation.viewmodel.applyBackgroundData
import com.quavetia.stuckyi.presentation.viewmodel.resetBackground
import com.quavetia.stuckyi.presentation.viewmodel.beginApplyToAll
import com.quavetia.stuckyi.presentation.viewmodel.commitBackground
import com.quavetia.stuckyi.presentation.viewmodel.finishBackgroundEdit
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Every Rx subscription made here is added to disposables and ends in onDestroyView. The none
 * button's alpha acts as the selection marker throughout: 0.4 when no list background is selected
 * and 1.0 when one is.
 */
class EditorBackgroundFragment : DaggerFragment(),
    BackPressHandler {

    /**
     * Dagger fields filled in by DaggerFragment when it attaches. mediaViewModel owns the media
     * being edited, and editorBackgroundViewModel owns the background and category lists.
     */
    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorBackgroundViewModel: BackgroundViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var dimensionConverter: DimensionConverter

    @Inject
    lateinit var localDataStore: ApiPrefs

    /**
     * Set in onCreateView. Reading binding before that throws a NullPointerException through the
     * !!.
     */
    private var _binding: EditorBackgroundImageBinding? = null
    private val binding: EditorBackgroundImageBinding
        get() = _binding!!

    /**
     * Both adapters are created in initViews. bindEvents dereferences backgroundAdapter with !!,
     * so it must run after initBg.
     */
    private var backgroundAdapter: BackgroundAdapter? = null
    private var categoryAdapter: BackgroundImageCategoryAdapter? = null

    // true while a scroll started from code is running, so the category sync is skipped
    private var isScrolling = false
    /**
     * Only the submit click sets this to true. The network-error dialog and the navigate click set
     * it to false, and onDestroyView reads it to decide between commit and clear.
     */
    private var isSubmitted = false
    private val disposables = CompositeDisposable()

    // category ids seen while this screen was open, marked as read on close
    private val newItems = mutableSetOf<Long>()
    /**
     * Holds the most recently shown ConfirmDialog so onDestroyView can dismiss it.
     */
    private var dialog: ConfirmDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = EditorBackgroundImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Puts the editor in the background menu while this screen is open. onDestroyView switches
        // it back to EditorMenuType.NONE.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.CANVAS_BACKGROUND)
        // The media observers subscribe before the adapters exist. Their handlers reach the
        // adapters with ?., except the currentMediaHash handler, which drops its first distinct
        // value.
        observeMediaChanges()
        initViews()
    }

    /**
     * The steps run in a fixed order: dismiss the dialog, hide the bottom sheet, mark the
     * categories that were seen, lock playback, then dispose the subscriptions, and only after
     * that finish, commit or clear the edit. Because disposal comes first, emissions caused by the
     * commit or clear steps no longer reach this fragment's handlers.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
        dialog = null
        editorBackgroundViewModel.bottomSheetVisible.onNext(false)
        // newItems is a set, so each category id is passed to touchBackground only once, however
        // many times it was highlighted.
        newItems.forEach {
            editorBackgroundViewModel.touchBackground(it)
        }
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        disposables.dispose()
        mediaViewModel.finishBackgroundEdit()
        // Leaving without submit calls clearEditState(true) and logs CLEAR_KEEP_EVENTS. Leaving
        // after submit commits the background, records a BackgroundButtonLabel step on the stack
        // and logs SEND_ALL_KEEP_EVENTS.
        if (!isSubmitted) {
            mediaViewModel.clearEditState(true)
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
        } else {
            mediaViewModel.commitBackground()
            mediaViewModel.onStackChanged(EditorLabel.BackgroundLabel.BackgroundButtonLabel)
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
        }
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
    }

    /**
     * The loading animation stays visible until the first category list arrives in bindEvents.
     * initCategory and initBg must come before bindEvents, which subscribes to both adapters'
     * subjects.
     */
    private fun initViews() {
        val loadingView = binding.loadingView
        loadingView.show()
        // The cast on the next line throws ClassCastException unless this drawable resource
        // inflates to an AnimationDrawable.
        loadingView.setBackgroundResource(R.drawable.template_loading_animation)
        (loadingView.background as AnimationDrawable).start()
        editorBackgroundViewModel.bottomSheetVisible.onNext(true)
        initCategory()
        initBg()
        bindEvents()
        // The debug id search is added only when DebugSettings.isNeverDebug() returns true.
        if (DebugSettings.isNeverDebug()) {
            initDebugSearch()
        }
    }

    /**
     * Builds the background list. An item decoration gives each item a leading gap based on its
     * category, and a scroll listener keeps the category strip in step with what is visible.
     */
    private fun initBg() {
        binding.backgroundRecycler.layoutManager = CenterLayoutManager(requireContext(), 0, false, true)
        backgroundAdapter = BackgroundAdapter(requestManager)
        binding.backgroundRecycler.adapter = backgroundAdapter
        // The first lambda works out each item's gap from its own category and the previous item's
        // category. The second lambda always returns 0.
        binding.backgroundRecycler.addItemDecoration(
            LambdaSpacingDecoration(
                { index, _ ->
                    backgroundAdapter?.getItems()?.let { list ->
                        val currentCategoryId = when (val bg = list.getOrNull(index)?.data) {
                            is BackgroundImport -> bg.categoryId
                            is BackgroundPattern -> bg.categoryId
                            is BackgroundGradientColor -> bg.categoryId
                            else -> 0L
                        }

                        // At index 0, getOrNull(-1) returns null, so the previous category is 0L.
                        // The index == 0 branch below decides that case anyway.
                        val previousCategoryId = when (val prevBg = list.getOrNull(index - 1)?.data) {
                            is BackgroundImport -> prevBg.categoryId
                            is BackgroundPattern -> prevBg.categoryId
                            is BackgroundGradientColor -> prevBg.categoryId
                            else -> 0L
                        }

                        // wider gap where a new category starts
                        val spacing = when {
                            // Worked example: index 0 gets 10dp. Index 1 always gets 4dp, even
                            // when its category differs from index 0. An item of category 3 that
                            // follows an item of category 2 gets 18dp, and an item in the same
                            // category as the one before gets 4dp. The dp value is converted to
                            // pixels and truncated to Int. If the adapter has no items list, the
                            // gap is 0.
                            index == 0 -> 10f
                            index != 1 && currentCategoryId != previousCategoryId -> 18f
                            else -> 4f
                        }
                        spacing.dpToPx(requireContext()).toInt()
                    } ?: 0
                },
                { _, _ -> 0 }
            )
        )

        // While a scroll started from code runs, onScrolled skips the sync. When that scroll
        // settles at IDLE, the flag is cleared with no sync. A scroll the user drags syncs on
        // every onScrolled call and once more when it comes to rest.
        binding.backgroundRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isScrolling) {
                        isScrolling = false
                    } else {
                        updateCategoryPositionBasedOnFirstRecyclerView()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isScrolling.not()) {
                    updateCategoryPositionBasedOnFirstRecyclerView()
                }
            }
        })
    }

    /**
     * Category taps are throttled to the first tap in each 100 ms window. Each tap is turned into
     * its adapter position and passed to selectCategory, which also scrolls the background list.
     */
    private fun initCategory() {
        categoryAdapter = BackgroundImageCategoryAdapter()
        binding.categoryRecycler.adapter = categoryAdapter
        (categoryAdapter!!.clickSubject.throttleFirst(100L, TimeUnit.MILLISECONDS).map {
            it.adapterPosition
        }.subscribe { position ->
            selectCategory(position)
        }).addTo(disposables)

        // Both pixel sizes are computed once, from the application context. Category index 0 gets
        // a 20dp gap from the first lambda, and every category gets 26dp from the second.
        val leftMarginPx = 20f.dpToPx(StuckyiApplication.instance).toInt()
        val itemSpacingPx = 26f.dpToPx(StuckyiApplication.instance).toInt()

        binding.categoryRecycler.addItemDecoration(
            LambdaSpacingDecoration(
                { index, _ -> if (index == 0) leftMarginPx else 0 },
                { _, _ -> itemSpacingPx }
            )
        )
        binding.categoryRecycler.layoutManager = CenterLayoutManager(requireContext(), 0, false)
    }

    /**
     * Reveals the debug search UI from its stub. The window is switched to SOFT_INPUT_ADJUST_PAN,
     * so the keyboard pans the window instead of resizing it.
     */
    private fun initDebugSearch() {
        binding.debugSearchStub.show()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The views are looked up only after the stub is shown. The !! throws if fab_search is not
        // in the view.
        val fabSearch = view?.findViewById<FloatingActionButton>(ViewIds.fab_search)!!
        fabSearch.show()
        // The fab opens the search layout once, because of take(1). The click passes only when
        // input_layout exists and is not yet visible. The fab then hides itself.
        fabSearch.clicks()
            .filter {
                view?.findViewById<ConstraintLayout>(ViewIds.input_layout) != null
            }
            .filter {
                view?.findViewById<ConstraintLayout>(ViewIds.input_layout)!!.visibility != View.VISIBLE
            }
            .take(1L)
            .subscribe({
                view?.findViewById<ConstraintLayout>(ViewIds.debug_search_layout)?.show()
                view?.findViewById<ConstraintLayout>(ViewIds.input_layout)?.show()
                view?.findViewById<FloatingActionButton>(ViewIds.fab_search)!!.setGone()
            }, {})

        // search_go parses the entered text as an Int and finds the first background item with
        // that id. It smooth-scrolls to that item and calls selectItem; nothing here writes to the
        // media. Text that is not a number throws NumberFormatException, which is caught and
        // printed. An id with no matching item does nothing.
        val searchGo = view?.findViewById<Button>(ViewIds.search_go)!!
        (searchGo.clicks().subscribe({
            try {
                val targetId = view?.findViewById<EditText>(ViewIds.search_edit)!!.text.toString().toInt()
                val list = backgroundAdapter?.getItems() ?: return@subscribe
                val targetIndex = list.indexOfFirst { track -> targetId == track.id }
                if (targetIndex == -1) {
                    return@subscribe
                }
                binding.backgroundRecycler.smoothScrollToPosition(targetIndex)
                backgroundAdapter?.selectItem(targetIndex)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }, { it.printStackTrace() })).addTo(disposables)
    }

    /**
     * Subscribes to the view-model streams, the adapter click subjects and the title bar buttons.
     * All subscriptions are added to disposables.
     */
    private fun bindEvents() {
        (editorBackgroundViewModel.networkError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A false value from networkError is ignored; only true opens the blocking error
                // dialog.
                if (it) {
                    showNetworkErrorDialog()
                }
            }, Throwable::printStackTrace)).addTo(disposables)

        (editorBackgroundViewModel.categoryListStream.take(1L).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
            val loadingView = binding.loadingView
            // Only the first category list is handled, because of take(1). It stops and clears the
            // loading animation and fills the category strip. Later category lists are not applied
            // here.
            if (loadingView.visibility == View.VISIBLE) {
                (loadingView.background as? AnimationDrawable)?.stop()
                loadingView.background = null
                loadingView.setGone()
            }
            categoryAdapter?.setItems(list)
        }, {})).addTo(disposables)

        (editorBackgroundViewModel.backgroundItems2.take(1L).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
            backgroundAdapter?.setItems(list)
            // The first background list decides the initial selection. With no current media, the
            // list is shown with nothing selected.
            val mediaPlayInfo = mediaViewModel.currentPlayInfo ?: return@subscribe
            // A background other than a color or a blur is found in the list and smooth-scrolled
            // into view. A color or blur background instead makes updateBackgroundToCurrent pick a
            // starting category.
            if (mediaPlayInfo.transform.backgroundData !is BackgroundColor && mediaPlayInfo.transform.backgroundData !is BackgroundBlur) {
                setBackSelect(true)
            } else {
                updateBackgroundToCurrent()
            }
        }, {})).addTo(disposables)

        (editorBackgroundViewModel.backgroundItems2.skip(1L).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
            backgroundAdapter?.setItems(list)
            // Every later background list re-selects the current media's background with an
            // animated scroll. This keeps the highlight correct after items are added or deleted.
            setBackSelect(true)
        }, {})).addTo(disposables)

        (binding.noneLayout.clicks().subscribe {
            // The none button replaces the current media's background with a default
            // BackgroundColor and refreshes that media. It then clears the list selection and dims
            // the button to 0.4.
            val mediaData = mediaViewModel.currentPlayInfo
            if (mediaData != null) {
                mediaData.transform.backgroundData = BackgroundColor()
                mediaViewModel.updateMediaPlayInfo(mediaData)
                mediaViewModel.refreshMedia(mediaData.hash)
            }
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
            backgroundAdapter!!.selectItem(-1)
            binding.noneButton.alpha = 0.4f
        }).addTo(disposables)

        // One shared pipeline feeds the four type-specific subscribers below. Because of share(),
        // the playback lock and the re-tap check run once per tap, not once per subscriber.
        // Positions of -1, which come from holders no longer bound to an adapter position, are
        // dropped.
        val clickShared = backgroundAdapter!!.itemSelectSubject
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.adapterPosition > -1 }
            .doOnNext {
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .map {
                // getItems()!! throws if the adapter has no list at the time of the tap.
                it.adapterPosition to backgroundAdapter!!.getItems()!![it.adapterPosition]
            }
            .filter { (_, item) ->
                // clicking the selected item again clears the background
                if (item.id == (backgroundAdapter?.getSelectedId() ?: -1)) {
                    backgroundAdapter?.selectItem(-1)
                    binding.noneLayout.performClick()
                    false
                } else {
                    true
                }
            }
            .share()

        (clickShared
            .filter { (_, item) ->
                item.data is BackgroundPattern || item.data is BackgroundGradientColor
            }
            .map {
                // getSelectedHash()!! throws if no media is selected when a pattern or gradient is
                // tapped.
                val mediaIndex = mediaViewModel.getSelectedHash()!!
                Triple(it.first, it.second, mediaIndex)
            }
            .map { (position, item, mediaIndex) ->
                val targetCategoryId = when (val bg = item.data) {
                    is BackgroundPattern -> bg.categoryId
                    is BackgroundGradientColor -> bg.categoryId
                    else -> -1L
                }
                // Moves the category highlight to the tapped item's category. A category still
                // flagged isNew is recorded in newItems and its flag is cleared. isScrolling is
                // set before the background scroll so the scroll listener does not move the
                // highlight back while the list animates.
                categoryAdapter?.getItems()?.forEach { bgCategory ->
                    bgCategory.isSelected = false
                }
                // indexOfFirst returns -1 when no category has the id, so getOrNull below yields
                // null and no category gets highlighted. The ?: 0 applies only when the adapter or
                // its items are null.
                val selectedCategoryIndex = categoryAdapter?.getItems()?.indexOfFirst {
                    it.category.id == targetCategoryId
                } ?: 0
                categoryAdapter?.getItems()?.getOrNull(selectedCategoryIndex)?.let {
                    if (it.category.isNew) {
                        newItems.add(it.category.id)
                    }
                    it.isSelected = true
                    it.category.isNew = false
                }
                binding.categoryRecycler.smoothScrollToPosition(selectedCategoryIndex)
                categoryAdapter?.notifyDataSetChanged()

                isScrolling = true
                binding.backgroundRecycler.smoothScrollToPosition(position)
                backgroundAdapter?.selectItem(position)
                binding.noneButton.alpha = 1.0f
                item to mediaIndex
            }
            .flatMap { (item, mediaIndex) ->
                mediaViewModel.applyBackgroundData(item.data, mediaIndex)
            }
            .doOnNext { mediaViewModel.updateMediaPlayInfo(it) }
            .doOnNext { mediaViewModel.refreshMedia(it.hash) }
            .subscribe {
                editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
            }).addTo(disposables)

        (clickShared.filter { (_, item) ->
            (item.data as? BackgroundImport)?.importType == BackgroundImport.ImportType.IMPORTED_IMAGE
        }.subscribe({ pair ->
            applyImportedImage(pair.second)
        }, {
            it.printStackTrace()
        })).addTo(disposables)

        (clickShared.filter { (_, item) ->
            (item.data as? BackgroundImport)?.importType == BackgroundImport.ImportType.SERVER_IMAGE
        }.subscribe { (position, item) ->
            val backgroundImport = item.data as BackgroundImport
            // An image already on disk is pushed into imageDownloadSuccess as a success. It then
            // takes the same path as a fresh download: the handler in observeMediaChanges applies
            // it and selects it.
            if (backgroundImport.isDownloaded) {
                editorBackgroundViewModel.imageDownloadSuccess.onNext(backgroundImport.id to true)
            } else {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.BG_DOWNLOAD,
                    AnalyticsParam(
                        itemId = backgroundImport.id,
                        categoryId = backgroundImport.categoryId
                    )
                )
                // Shows the loading state on the item before asking for the download. The
                // imageDownloadSuccess handler is the one that calls finishDownload, applies the
                // image and selects the item.
                backgroundAdapter?.startLoading(item.data.id)
                editorBackgroundViewModel.downloadBackground(
                    backgroundImport.id,
                    backgroundImport.version,
                    backgroundImport.source
                )
            }

            // Whether or not a download was needed, the category is highlighted and the list
            // scrolls to the item. selectItem is not called here; the download handler selects the
            // item.
            categoryAdapter?.getItems()?.forEach { bgCategory ->
                bgCategory.isSelected = false
            }
            val selectedCategoryIndex = categoryAdapter?.getItems()?.indexOfFirst { category ->
                category.category.id == backgroundImport.categoryId
            } ?: 0
            categoryAdapter?.getItems()?.getOrNull(selectedCategoryIndex)?.let {
                if (it.category.isNew) {
                    newItems.add(it.category.id)
                }
                it.isSelected = true
                it.category.isNew = false
            }
            binding.categoryRecycler.smoothScrollToPosition(selectedCategoryIndex)
            categoryAdapter?.notifyDataSetChanged()

            isScrolling = true
            binding.backgroundRecycler.smoothScrollToPosition(position)
        }).addTo(disposables)

        (clickShared.filter { (_, item) ->
            (item.data as? BackgroundImport)?.importType == BackgroundImport.ImportType.IMPORT_BTN
        }.subscribe {
            // The import button item applies nothing itself; it only requests the import flow.
            onClickImportBtn()
        }).addTo(disposables)

        (backgroundAdapter!!.itemInfoSubject
            .doOnNext {
                // A tap on an item's info control locks playback and opens the delete confirmation
                // for that adapter position.
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .subscribe({ holder ->
                showDeleteDialog(holder.adapterPosition)
            }, {})).addTo(disposables)

        (binding.titleBar.submitClick.take(1L).subscribe({
            // The submit click is taken once. It logs BG_APPLY when there is current media, sets
            // isSubmitted and pops this screen, so onDestroyView commits the change.
            val info = mediaViewModel.currentPlayInfo
            if (info != null) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.BG_APPLY,
                    AnalyticsParam(
                        mediaPlayInfo = info,
                        menuId = EditorMenuType.CANVAS_BACKGROUND.id
                    )
                )
            }
            isSubmitted = true
            parentFragmentManager.popBackStack()
        }, { it.printStackTrace() })).addTo(disposables)

        (binding.titleBar.navigateClick.take(1L).subscribe({
            // The navigate click is also taken once. It leaves without submitting, so
            // onDestroyView clears the edit state.
            isSubmitted = false
            parentFragmentManager.popBackStack()
        }, { it.printStackTrace() })).addTo(disposables)

        // Copies the current media's background to all media after beginApplyToAll. It then
        // refreshes the lists and shows a centered toast for 1500 ms. The toast shows even when
        // there is no current media.
        editorBackgroundViewModel.applyAllClick.observeOn(AndroidSchedulers.mainThread()).subscribe {
            mediaViewModel.beginApplyToAll()
            val info = mediaViewModel.currentPlayInfo
            if (info != null) {
                mediaViewModel.applyBackgroundToAllMedia(info)
                analyticsExecutor.logEvent(
                    EventTracker.EventType.BG_APPLY_ALL,
                    AnalyticsParam(
                        mediaPlayInfo = info,
                        menuId = EditorMenuType.CANVAS_BACKGROUND.id
                    )
                )
            }
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.CENTER,
                    getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
        }.addTo(disposables)
    }

    /**
     * Subscribes to download results, trim changes and changes of the selected media, all of which
     * move the list selection.
     */
    private fun observeMediaChanges() {
        (editorBackgroundViewModel.imageDownloadSuccess.observeOn(AndroidSchedulers.mainThread()).subscribe({ pair ->
            val backgroundId = pair.first
            // pair.first is the background id and pair.second says whether the download succeeded.
            // A failure, or an id not found in the list, ends the loading state as failed.
            if (!pair.second) {
                backgroundAdapter?.finishDownload(backgroundId, false)
                return@subscribe
            }
            val item = backgroundAdapter?.getItems()?.firstOrNull { backgroundId == it.id }
            if (item == null) {
                backgroundAdapter?.finishDownload(backgroundId, false)
                return@subscribe
            }
            val list = backgroundAdapter?.getItems()
            if (list == null) {
                backgroundAdapter?.finishDownload(backgroundId, false)
                return@subscribe
            }
            val index = list.indexOfFirst { backgroundId == it.id }
            val data = item.data
            if (data is BackgroundImport) {
                // The file extension is the text after the last dot of source: "a/b.jpg" gives
                // "jpg", and a source with no dot gives the whole string. The local path is then
                // set, the download is marked finished, and a version update is scheduled for the
                // item.
                val extension = data.source.split(".").last()
                data.updateFilePath(ZipDownloadLoader.getFullPath(data.id, extension))
                backgroundAdapter?.finishDownload(backgroundId, true)
                editorBackgroundViewModel.scheduleVersionUpdate(data.id, data.version)
            }
            // After the path is set, the item is applied to the current media and selected at its
            // index.
            applyImportedImage(item)
            backgroundAdapter?.selectItem(index)
        }, {
            it.printStackTrace()
        })).addTo(disposables)

        // On each trim change, the current background is read on the io scheduler. The !! throws
        // if there is no play info or no background data. Only imported images continue to the
        // next step.
        mediaViewModel.trimChanges
            .observeOn(Schedulers.io())
            .map {
                mediaViewModel.currentPlayInfo?.transform?.backgroundData!!
            }
            .filter {
                it is BackgroundImport && it.importType == BackgroundImport.ImportType.IMPORTED_IMAGE
            }
            .map {
                // isBackgroundSaved runs off the main thread, and its result travels with the data
                // to the main-thread subscriber.
                editorBackgroundViewModel.isBackgroundSaved(it) to it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (isSame, data) ->
                mediaViewModel.refreshPreview()
                // A background already saved is re-selected with an immediate scroll. A new one is
                // passed to addBackground.
                if (isSame) {
                    setBackSelect()
                } else {
                    editorBackgroundViewModel.addBackground(data)
                }
            }.addTo(disposables)

        // Reacts only while some media is selected, and only when the hash actually changes. The
        // first distinct hash is skipped, because the initial background list handles that
        // selection.
        mediaViewModel.currentMediaHash
            .filter { mediaViewModel.getSelectedHash() != null }
            .distinctUntilChanged()
            .skip(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                val bg = mediaViewModel.currentPlayInfo?.transform?.backgroundData
                // Backgrounds that are not in the list, such as a color or a blur, clear the
                // selection and dim the none button.
                if (bg !is BackgroundImport && bg !is BackgroundPattern && bg !is BackgroundGradientColor) {
                    binding.noneButton.alpha = 0.4f
                    backgroundAdapter?.selectItem(-1)
                    return@doOnNext
                }

                val targetBackgroundId: Int
                val targetCategoryId: Long
                // An import background is found by its id. Gradients and patterns are resolved to
                // the import item whose matching key fits them; when none matches, the target
                // becomes id 0 in category 0L.
                if (bg is BackgroundImport) {
                    val bgIndex = backgroundAdapter!!.getItems()!!.indexOfFirst {
                        bg.id == it.id
                    }
                    targetBackgroundId = (backgroundAdapter!!.getItems()!![bgIndex].data as BackgroundImport).id
                    targetCategoryId = (backgroundAdapter!!.getItems()!![bgIndex].data as BackgroundImport).categoryId
                } else if (bg is BackgroundGradientColor) {
                    val result = findImportItemForGradient(bg)
                    targetBackgroundId = result.first
                    targetCategoryId = result.second
                } else {
                    if (bg !is BackgroundPattern) {
                        return@doOnNext
                    }
                    val result = findImportItemForPattern(bg)
                    targetBackgroundId = result.first
                    targetCategoryId = result.second
                }

                val selectedBgIndex = backgroundAdapter?.getItems()?.indexOfFirst {
                    targetBackgroundId == it.id
                } ?: -1

                categoryAdapter?.getItems()?.forEach { bgCategory ->
                    bgCategory.isSelected = false
                }
                val selectedCategoryIndex = categoryAdapter?.getItems()?.indexOfFirst {
                    it.category.id == targetCategoryId
                } ?: 0
                categoryAdapter?.getItems()?.getOrNull(selectedCategoryIndex)?.let {
                    if (it.category.isNew) {
                        newItems.add(it.category.id)
                    }
                    it.isSelected = true
                    it.category.isNew = false
                }
                binding.categoryRecycler.smoothScrollToPosition(selectedCategoryIndex)
                categoryAdapter?.notifyDataSetChanged()

                // isScrolling is set right before the animated scroll so the listener does not
                // change the category highlight just set above.
                backgroundAdapter?.selectItem(selectedBgIndex)
                isScrolling = true
                binding.backgroundRecycler.smoothScrollToPosition(selectedBgIndex)
                binding.noneButton.alpha = 1.0f
            }
            .subscribe({}, { it.printStackTrace() }).addTo(disposables)
    }

    /**
     * The dialog has only an OK button and can be closed neither by back nor by an outside touch.
     * OK leaves the screen without submitting.
     */
    private fun showNetworkErrorDialog() {
        val builder = ConfirmDialog.Builder(
            requireActivity(),
            getString(R.string.error_network_desc)
        )
        builder.setConfirmButton(getString(R.string.ok_btn), builder.defaultConfirmColor) {
            isSubmitted = false
            parentFragmentManager.popBackStack()
        }
        builder.isCancelable = false
        builder.canceledOnTouchOutside = false
        dialog = ConfirmDialog(builder)
        dialog!!.show()
    }

    /**
     * position is the adapter position at the time of the info tap, and it is read again when OK
     * is pressed. Cancel does nothing.
     */
    private fun showDeleteDialog(position: Int) {
        val builder = ConfirmDialog.Builder(
            requireActivity(),
            getString(R.string.sticker_image_delete_desc)
        )
        builder.setCancelButton(getString(R.string.cancel_btn), builder.defaultCancelColor) {
        }
        // The confirm button gets a fixed parsed color to mark the delete action.
        builder.setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
            // Every media whose background id equals the deleted item's id falls back to a default
            // BackgroundColor and is refreshed before the item is deleted.
            val backgroundItem = backgroundAdapter!!.getItems()!![position]
            val pips = mediaViewModel.getMediaPlayInfos().filter { info ->
                info.transform.backgroundData.id == backgroundItem.id
            }
            for (playInfo in pips) {
                playInfo.transform.backgroundData = BackgroundColor()
                mediaViewModel.refreshMedia(playInfo.hash)
            }
            editorBackgroundViewModel.deleteBackground(backgroundItem)
            // If the deleted item was selected, the selection is cleared, the current background
            // is reset and the none button is dimmed. The category highlight is then re-synced
            // from the visible items.
            if (backgroundAdapter?.getSelectedId() == backgroundItem.id) {
                backgroundAdapter?.selectItem(-1)
                mediaViewModel.resetBackground()
                binding.noneButton.alpha = 0.4f
            }
            editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
            updateCategoryPositionBasedOnFirstRecyclerView()
        }
        dialog = ConfirmDialog(builder)
        dialog!!.show()
    }

    private fun onClickImportBtn() {
        // Posts to importRequest; whatever observes importRequest carries out the import itself.
        editorBackgroundViewModel.importRequest.postValue(Unit)
    }

    /**
     * item.data must be a BackgroundImport, or the cast throws ClassCastException. With no current
     * media, only the button alpha and the refresh request take effect.
     */
    private fun applyImportedImage(item: BackgroundViewData) {
        val backgroundImport = item.data as BackgroundImport
        val mediaPlayInfo = mediaViewModel.currentPlayInfo
        if (mediaPlayInfo != null) {
            mediaPlayInfo.transform.backgroundData = backgroundImport
            mediaViewModel.updateMediaPlayInfo(mediaPlayInfo)
            mediaViewModel.refreshMedia(mediaPlayInfo.hash)
        }
        binding.noneButton.alpha = 1.0f
        editorBackgroundViewModel.refreshRequestsStream.onNext(Unit)
    }

    /**
     * Finds the first import item whose localItemMatchingKey equals the pattern's key. It returns
     * that item's id and category, or 0 to 0L when no item matches or the adapter has no list.
     */
    private fun findImportItemForPattern(pattern: BackgroundPattern): Pair<Int, Long> {
        val item = backgroundAdapter?.getItems()?.filter {
            it.data is BackgroundImport
        }?.firstOrNull {
            (it.data as BackgroundImport).localItemMatchingKey == pattern.localItemMatchingKey
        }
        if (item != null) {
            val backgroundImport = item.data as BackgroundImport
            return item.id to backgroundImport.categoryId
        }
        return 0 to 0L
    }

    /**
     * Same lookup as for patterns, but the import key is compared with the gradient's
     * resourceName.
     */
    private fun findImportItemForGradient(color: BackgroundGradientColor): Pair<Int, Long> {
        val item = backgroundAdapter?.getItems()?.filter {
            it.data is BackgroundImport
        }?.firstOrNull {
            (it.data as BackgroundImport).localItemMatchingKey == color.resourceName
        }
        if (item != null) {
            val backgroundImport = item.data as BackgroundImport
            return item.id to backgroundImport.categoryId
        }
        return 0 to 0L
    }

    /**
     * Highlights the current media's background in the list and its category in the strip. If the
     * background does not resolve to a list item, it dims the none button and returns. Media with
     * no background, or a color background, return early with nothing changed.
     */
    private fun setBackSelect(withEffect: Boolean = false) {
        val bg = mediaViewModel.currentPlayInfo?.transform?.backgroundData

        val targetBackgroundId: Int
        val targetCategoryId: Long
        if (bg is BackgroundImport) {
            val bgIndex = backgroundAdapter!!.getItems()!!.indexOfFirst {
                bg.id == it.id
            }
            targetBackgroundId = (backgroundAdapter!!.getItems()!![bgIndex].data as BackgroundImport).id
            targetCategoryId = (backgroundAdapter!!.getItems()!![bgIndex].data as BackgroundImport).categoryId
        } else if (bg is BackgroundGradientColor) {
            val result = findImportItemForGradient(bg)
            targetBackgroundId = result.first
            targetCategoryId = result.second
        } else {
            if (bg !is BackgroundPattern) {
                return
            }
            val result = findImportItemForPattern(bg)
            targetBackgroundId = result.first
            targetCategoryId = result.second
        }

        val selectedBgIndex = backgroundAdapter?.getItems()?.indexOfFirst {
            it.id == targetBackgroundId
        } ?: -1

        binding.noneButton.alpha = if (selectedBgIndex != -1) 1.0f else 0.4f
        if (selectedBgIndex == -1) {
            return
        }
        backgroundAdapter!!.selectItem(selectedBgIndex)

        // The resolved item's own data must be a list type. If it is not, the selection just made
        // is cleared again.
        val selectedBgItem = backgroundAdapter!!.getItems()!![selectedBgIndex].data
        if (selectedBgItem !is BackgroundImport && selectedBgItem !is BackgroundGradientColor
            && selectedBgItem !is BackgroundPattern) {
            backgroundAdapter?.selectItem(-1)
            return
        }

        val categories = categoryAdapter?.getItems() ?: return
        val selectedCategoryIndex = categories.indexOfFirst {
            targetCategoryId == it.category.id
        }
        // Passing false keeps selectCategory from jumping the list to the first item of the
        // category. An index of -1 returns there without changing anything.
        selectCategory(selectedCategoryIndex, false)

        // With withEffect, the smooth scroll is posted so it runs after the RecyclerView's next
        // layout pass, which matters right after setItems. Without it, the list jumps at once to
        // an offset of half its width minus 25dp. For example, a 1080 px wide list at 3x density
        // gives 540 − 75 = 465 px from the start edge.
        if (withEffect) {
            isScrolling = true
            binding.backgroundRecycler.post {
                binding.backgroundRecycler.smoothScrollToPosition(selectedBgIndex)
            }
            return
        }

        // keep the selected item near the middle of the list
        val offset = binding.backgroundRecycler.width / 2 -
            25.dpToPxFloat(StuckyiApplication.instance).toInt()
        (binding.backgroundRecycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            selectedBgIndex,
            offset
        )
    }

    /**
     * Category 0L jumps to the top of the list. For any other category, the list jumps to the
     * first item whose category, resolved through the matching import item for patterns and
     * gradients, equals categoryId. isScrolling is not set, so the listener re-syncs the highlight
     * after the jump.
     */
    private fun scrollToFirstItemInCategory(categoryId: Long) {
        if (categoryId == 0L) {
            (binding.backgroundRecycler.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
            return
        }
        val list = backgroundAdapter?.getItems() ?: return
        val position = list.indexOfFirst { item ->
            val itemCategoryId = when (val data = item.data) {
                is BackgroundImport -> data.categoryId
                is BackgroundPattern -> findImportItemForPattern(data).second
                is BackgroundGradientColor -> findImportItemForGradient(data).second
                else -> null
            }
            itemCategoryId == categoryId
        }
        (binding.backgroundRecycler.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Looks the item up by its data id, not its list id. Only scrolls made for the user set
     * isScrolling.
     */
    private fun scrollToBackground(backgroundId: Int, isUserSelected: Boolean = false) {
        val list = backgroundAdapter?.getItems() ?: return
        val position = list.indexOfFirst { it.data.id == backgroundId }
        if (isUserSelected) {
            isScrolling = true
        }
        binding.backgroundRecycler.scrollToPosition(position)
    }

    /**
     * An index outside the category list does nothing. Otherwise the category becomes the only
     * highlighted one, its isNew flag is cleared after it is recorded, and the strip scrolls to
     * it.
     */
    private fun selectCategory(position: Int, scrollBackground: Boolean = true) {
        val selected = categoryAdapter?.getItems()?.getOrNull(position) ?: return
        if (scrollBackground) {
            scrollToFirstItemInCategory(selected.category.id)
        }
        categoryAdapter?.getItems()?.forEach { bgCategory ->
            bgCategory.isSelected = false
        }
        categoryAdapter?.getItems()?.getOrNull(position)?.let {
            if (it.category.isNew) {
                newItems.add(it.category.id)
            }
            it.isSelected = true
            it.category.isNew = false
        }
        binding.categoryRecycler.smoothScrollToPosition(position)
        categoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Runs only when the media has a color or blur background. With no imported images, it selects
     * category 0 and scrolls to background id 0. With at least one imported image, it selects
     * category 1 and lets selectCategory scroll to that category's first item.
     */
    private fun updateBackgroundToCurrent() {
        val mediaPlayInfo = mediaViewModel.currentPlayInfo ?: return
        if (mediaPlayInfo.transform.backgroundData !is BackgroundColor
            && mediaPlayInfo.transform.backgroundData !is BackgroundBlur) {
            return
        }
        val importedImages = backgroundAdapter?.getItems()?.filter {
            (it.data as? BackgroundImport)?.importType == BackgroundImport.ImportType.IMPORTED_IMAGE
        } ?: emptyList()
        if (importedImages.isEmpty()) {
            selectCategory(0)
            scrollToBackground(0)
        } else {
            selectCategory(1)
        }
    }

    /**
     * Uses the first visible item, except when the last item in the list is visible, in which case
     * the last item is used. For example, with 20 items and positions 15 to 19 on screen, item 19
     * decides, so the final category can be highlighted at the end of the list.
     */
    private fun updateCategoryPositionBasedOnFirstRecyclerView() {
        val layoutManager = binding.backgroundRecycler.layoutManager as? LinearLayoutManager ?: return
        val visibleItems = backgroundAdapter?.getItems() ?: return
        val categories = categoryAdapter?.getItems() ?: return

        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        val targetItem = if (lastVisibleItem == visibleItems.size - 1) {
            visibleItems.getOrNull(lastVisibleItem)
        } else {
            visibleItems.getOrNull(firstVisibleItemPosition)
        } ?: return

        val targetCategoryId = when (val bg = targetItem.data) {
            is BackgroundGradientColor -> findImportItemForGradient(bg).second
            is BackgroundPattern -> findImportItemForPattern(bg).second
            is BackgroundImport -> bg.categoryId
            else -> null
        }

        // A target whose category is missing gives -1 here, and the getOrNull below then returns
        // without changing the highlight.
        val newPosition = categories.indexOfFirst { category -> category.category.id == targetCategoryId }

        val targetCategory = categoryAdapter?.getItems()?.getOrNull(newPosition) ?: return
        // Work is done only when the highlight actually moves. Unlike the other highlight paths,
        // this one adds the id to newItems whether or not the category was flagged isNew.
        if (!targetCategory.isSelected) {
            binding.categoryRecycler.smoothScrollToPosition(newPosition)

            categoryAdapter?.getItems()?.forEach { holder ->
                holder.isSelected = false
            }
            targetCategory.isSelected = true
            targetCategory.category.isNew = false

            categoryAdapter?.notifyDataSetChanged()

            newItems.add(targetCategory.category.id)
        }
    }

    /**
     * Pops this screen without touching isSubmitted, so unless submit ran first, onDestroyView
     * clears the edit.
     */
    override fun onBackPressed(): Boolean {
        parentFragmentManager.popBackStack()
        return false
    }

    companion object {
        /**
         * No arguments are passed; all state comes from the injected view models.
         */
        fun newInstance(): EditorBackgroundFragment {
            return EditorBackgroundFragment()
        }
    }
}
