/*
 * Shows a four-column grid of text fonts and applies a tapped font to the text item being edited.
 * One Rx chain combines font history, favorite fonts, the menu's item list and cached favorite
 * ids. It then shows either the full list or, for the MY scope, a deduplicated
 * favorites-then-history list. A second chain maps each tapped holder to its item, resolves the
 * font off the main thread, and back on the main thread updates the editor's selected text item
 * and the menu selection. Both subscriptions live in one CompositeDisposable that is cleared when
 * the view is destroyed, so each onViewCreated builds them anew.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.toPublisher
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.expression.ExpressionDetail
import com.quavetia.stuckyi.data.local.model.FontFavorite
import com.quavetia.stuckyi.data.local.model.FontHistory
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.TextFilterScope
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextScaleHelper
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Flowable

class TextFontFragment : DaggerFragment(), BackPressHandler {

    /**
     * Set in onCreateView; reading binding before then throws a NullPointerException through the
     * !! in the getter.
     */
    private var _binding: FragmentFontListBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Created in onViewCreated together with requestManager; both chains read its current items by
     * adapter position.
     */
    private var textFontAdapter: FontListAdapter? = null
    /**
     * Holds both subscriptions; it is cleared rather than disposed in onDestroyView, so the same
     * container still accepts new subscriptions when the view is recreated.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays ALL until onCreate replaces it with the scope whose ordinal was passed to newInstance.
     */
    private var fontType: TextFilterScope = TextFilterScope.ALL

    @Inject
    lateinit var stickerDownloader: ContentDownloader
    /**
     * Not injected; it is assigned from Glide.with(this) in onViewCreated, so it is unset before
     * the view exists.
     */
    lateinit var requestManager: RequestManager
    @Inject
    lateinit var textFontViewModel: TextMenuViewModel
    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    companion object {
        @JvmStatic
        fun newInstance(type: Int): TextFontFragment {
            // Stores type under the "type" key; onCreate uses it as an ordinal into
            // TextFilterScope.values(), so it must be a valid index.
            return TextFontFragment().apply {
                arguments = Bundle()
                arguments?.putInt("type", type)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or a missing key both fall back to 1; any value outside the enum's
        // range throws ArrayIndexOutOfBoundsException on the next line.
        val type = arguments?.getInt("type", 1) ?: 1
        fontType = TextFilterScope.values()[type]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFontListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requestManager = Glide.with(this)
        textFontAdapter = FontListAdapter(requestManager)

        with(binding.fontRecyclerView) {
            // With no item animator, list updates from submitList redraw without change
            // animations.
            itemAnimator = null
            adapter = textFontAdapter
            layoutManager = GridLayoutManager(this@TextFontFragment.context, 4, GridLayoutManager.VERTICAL, false)
            // Applies 13dp of padding on both sides; the spacing calculation below reads it back
            // through paddingLeft and paddingRight.
            setPadding(13.dpToPxFloat(requireContext()).toInt(), 0, 13.dpToPxFloat(requireContext()).toInt(), 0)
        }

        val itemWidth = resources.getDimension(R.dimen.text_font_horizontal_view_width).toInt()
        val totalHorizontalPadding = binding.fontRecyclerView.paddingLeft + binding.fontRecyclerView.paddingRight
        // Width left for gaps: with a 1080 px screen, 39 px padding on each side and 230 px items,
        // 1080 - 78 - 920 = 82 px.
        val totalHorizontalSpace = DisplayUtil.getScreenSize().x - totalHorizontalPadding - itemWidth * 4
        // Four columns have three gaps between them, so 82 / 3 = 27 px per gap with integer
        // division.
        val horizontalSpace = totalHorizontalSpace / 3

        binding.fontRecyclerView.addItemDecoration(
            GridSpacingDecoration(
                DensityUtils.scaleToDensity(horizontalSpace.toFloat()).toInt(),
                7,
                false,
                false,
                true,
                10
            )
        )

        // combineLatest emits only after all four sources have emitted once, then recomputes both
        // lists on any later emission; the two LiveData sources become publishers bound to
        // viewLifecycleOwner.
        Flowable.combineLatest(
            textFontViewModel.fontHistory,
            textFontViewModel.favoriteFonts,
            toPublisher(viewLifecycleOwner, textFontViewModel.fontMenuAction),
            toPublisher(viewLifecycleOwner, textFontViewModel.favoriteIds)
        ) { fontHistory: List<FontHistory>, fontFavorite: List<FontFavorite>, fontMenuAction, favoriteCache ->
            // "My" list order: favorites (shown bold), then history, then cached favorite ids, without duplicates
            val finalList = arrayListOf<ExpressionItem.TextExpressionItem>()
            // These are the same item objects the adapter receives, so flags set here show in both
            // the MY list and the full list.
            val reloadedList = fontMenuAction.items
            // Clearing bold first keeps a font that is no longer a favorite from staying bold
            // after a new emission.
            reloadedList.forEach { it.isBold = false }
            // find with the contains check takes the first matching item not yet added, and ids
            // with no item in reloadedList are skipped. Example: favorites [5], history [5, 7] and
            // cached ids [7, 9] give items 5 (bold), 7, 9.
            fontFavorite.forEach { fav ->
                reloadedList.find { it.expressionId == fav.id && !finalList.contains(it) }?.also {
                    it.isBold = true
                    finalList.add(it)
                }
            }
            fontHistory.forEach { history ->
                reloadedList.find { it.expressionId == history.id && !finalList.contains(it) }?.also {
                    finalList.add(it)
                }
            }
            favoriteCache.forEach { fontId ->
                reloadedList.find { it.expressionId == fontId && !finalList.contains(it) }?.also {
                    finalList.add(it)
                }
            }
            // Both lists go downstream as a Pair so the subscriber can pick one by fontType.
            return@combineLatest finalList to reloadedList
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (finalList, reloadedList) ->
                if (fontType == TextFilterScope.MY) {
                    textFontAdapter?.submitList(finalList)
                    if (finalList.isEmpty()) {
                        binding.fontFavoriteHistoryEmptyText.show()
                        binding.fontRecyclerView.setGone()
                    } else {
                        binding.fontFavoriteHistoryEmptyText.setGone()
                        binding.fontRecyclerView.show()
                    }
                } else {
                    // A null current list counts as not empty here, so no scroll happens while the
                    // adapter has no list.
                    val isPreviousListEmpty = textFontAdapter?.currentItems?.isEmpty() == true
                    // Scrolls to the selected font only on the first non-empty load, so later
                    // emissions leave the scroll position as it is.
                    val shouldScroll = reloadedList.isNotEmpty() && isPreviousListEmpty
                    textFontAdapter?.submitList(reloadedList)
                    if (shouldScroll) {
                        val selectedIndex = reloadedList.indexOfFirst {
                            it.isSelected
                        }
                        // indexOfFirst gives -1 when no item is selected, and then nothing
                        // scrolls.
                        if (selectedIndex != -1) {
                            binding.fontRecyclerView.scrollToPosition(selectedIndex)
                        }
                    }
                }
            }, {
                // An error ends this subscription, and the list stops updating until the view is
                // recreated.
                it.printStackTrace()
            })
            .addDisposable(disposables)

        // Positions of -1 (holder no longer bound) are dropped, the item is read on the main
        // thread, then resolved on io. Each result is a Quadruple of item, index, whether to apply
        // the font, and font detail. The retry further down resubscribes to holder events after
        // any error that escapes the inner fallbacks, so taps keep being handled.
        textFontAdapter!!.getHolderEvents()
            .filter { it.adapterPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Read after switching to the main thread, where submitList also replaces the
                // adapter's list; an index past the current list throws and triggers the retry.
                val item = textFontAdapter!!.currentItems!![it.adapterPosition]
                item to it.adapterPosition
            }
            .observeOn(Schedulers.io())
            .flatMapSingle {
                // flatMapSingle runs these lookups concurrently, so two quick taps can complete in
                // either order.
                val postItem = it.first
                val index = it.second
                // The empty item needs no download: it is marked to apply but carries no detail,
                // so the subscriber skips the font change and only fires clickEvent.
                if (postItem == ExpressionItem.empty) {
                    Single.just(Quadruple(postItem, index, true, null))
                } else if (postItem.isItalic) {
                    Single.just(
                        Quadruple(
                            postItem,
                            index,
                            true,
                            ExpressionDetail.Font().also { it.fontName = postItem.text ?: "" })
                    )
                } else {
                    // Analytics is logged only for fonts not yet downloaded; the download call
                    // below runs for both.
                    if (!postItem.isDownloaded) {
                        analyticsExecutor.logEvent(
                            EventTracker.EventType.TEXT_FONT_DOWNLOAD,
                            AnalyticsParam(itemId = postItem.expressionId)
                        )
                    }
                    // Downloads, then fetches the detail (an empty Font if fetching fails), then
                    // flags it applicable only if isCustomFont accepts its font name. Any failure
                    // along the way yields a false flag with an empty Font.
                    stickerDownloader.downloadExpression(
                        postItem.expressionId,
                        postItem.expressionView.file ?: "",
                        postItem.expressionView.folderName ?: "",
                        {}, {}, {}
                    ).toSingle()
                        .flatMap {
                            Single.fromCallable {
                                textFontViewModel.fetchExpressionDetail(postItem)
                            }.onErrorResumeNext { _ ->
                                Single.just(ExpressionDetail.Font())
                            }
                        }.flatMap { detail ->
                            Single.fromCallable {
                                // A non-Font detail is passed on with a false flag, so nothing is
                                // applied.
                                if (detail is ExpressionDetail.Font) {
                                    val isCustomFont = textFontViewModel.isCustomFont(
                                        detail.fontName
                                    )
                                    Quadruple(postItem, index, isCustomFont, detail)
                                } else {
                                    Quadruple(postItem, index, false, detail)
                                }
                            }
                        }
                        .onErrorResumeNext { _: Throwable ->
                            Single.just(Quadruple(postItem, index, false, ExpressionDetail.Font()))
                        }
                }
            }
            .retry()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val postItem = it.first
                val index = it.second
                val isFontDownloaded = it.third
                val detail = it.fourth
                if (isFontDownloaded) {
                    // detail is null for the empty item, so this check skips straight to the
                    // clickEvent branch.
                    if (detail is ExpressionDetail.Font) {
                        // Without a selected text item only the menu selection changes.
                        editorTextViewModel.selectedTextItem?.also { item ->
                            if (item.textStyle is CustomTextStyle) {
                                // An existing custom style is changed in place, so a
                                // PROPERTY_CHANGED event is enough and textChanged is set.
                                val textStyle = (item.textStyle as CustomTextStyle).apply {
                                    // Auto-caption items keep the default auto-caption size
                                    // instead of the item's fontSize.
                                    changeFont(detail.fontName, postItem.expressionId,
                                        if (item.isAutoCaptionItem) CustomTextStyle.getAutoCaptionFontSizeDp() else postItem.fontSize,
                                        postItem.isItalic
                                    )
                                }
                                textFontViewModel.textChanged = true
                                editorTextViewModel.textStyleEvent.onNext(
                                    DecorationTextState(
                                        item,
                                        DecorationChangeType.PROPERTY_CHANGED
                                    )
                                )
                            } else {
                                // Any other style is replaced by a default CustomTextStyle
                                // carrying the font, here always with the item's fontSize. The
                                // text item is rescaled with a clamped scale and relayed before
                                // TEXTSTYLE_CHANGED, because its style object itself changed.
                                val textStyle = CustomTextStyle.createDefaultStyle().apply {
                                    changeFont(detail.fontName, postItem.expressionId, postItem.fontSize, postItem.isItalic)
                                }
                                item.textStyle = textStyle
                                item.updatePreScaled(initTransform = false, preScaledValue = TextScaleHelper.clampScale(item.originalScaleX()))
                                editorTextViewModel.textItemRelayEvent.onNext(item)
                                editorTextViewModel.textStyleEvent.onNext(
                                    DecorationTextState(
                                        item,
                                        DecorationChangeType.TEXTSTYLE_CHANGED
                                    )
                                )
                            }
                        }

                        // Runs whether or not a text item is selected, marking the font as chosen
                        // in the menu.
                        textFontViewModel.selectFont(
                            postItem.expressionId,
                            detail.fontName
                        )
                    }
                    if (postItem == ExpressionItem.empty) {
                        textFontViewModel.clickEvent.onNext(Unit)
                    }
                } else {
                    // Reached for failed downloads or lookups, non-Font details and fonts that
                    // isCustomFont rejects; that menu entry is reset by its index.
                    textFontViewModel.clearSubMenuItem(index)
                }
            }, {
                // Reached only if the subscriber itself throws, since upstream errors are retried.
                it.printStackTrace()
            })
            .addDisposable(disposables)
    }

    override fun onDestroyView() {
        // Stops both chains so their subscribers no longer update the view being destroyed.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // Pops the fragment manager's back stack and always reports the press as handled, even
        // when fragmentManager is null.
        fragmentManager?.popBackStack()
        return true
    }
}
