/*
 * Shows the text editor's font list as a two-page pager with an All tab and a My tab for favorites
 * and history, driven by two injected view models. onViewCreated attaches the pager adapter, binds
 * the tab buttons and subscribes to view-model streams, all into one CompositeDisposable. When the
 * editor reports a text item together with the font menu, the fragment syncs font selection and
 * favorites, and picks a tab while no menu type is set. onDestroyView drops subscriptions and
 * binding; onDestroy dismisses the dialog and resets favorites and menu type.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Maybes
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.TextFilterScope
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class DecorationTextFragment : DaggerFragment(), BackPressHandler {
    @Inject
    lateinit var textFontViewModel: TextMenuViewModel

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    companion object Factory {
        @JvmStatic
        fun create(): DecorationTextFragment =
            DecorationTextFragment()
    }

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter below throws
     * outside that window.
     */
    private var _binding: FontListContainerBinding? = null

    /**
     * Holds every subscription; it is cleared rather than disposed in onDestroyView, so it can
     * accept new subscriptions if the view is created again.
     */
    private val disposables = CompositeDisposable()

    private var dialog: ConfirmDialog? = null

    private val highlightColor = Color.parseColor("#ff1146")

    override fun onBackPressed(): Boolean {
        parentFragmentManager.popBackStack()
        return true
    }

    private fun bindObservers() {
        // LATEST keeps only the newest pending item if the main thread falls behind.
        val textItemObservable = editorTextViewModel.textItemRelayEvent
            .toFlowable(BackpressureStrategy.LATEST)
        val menuItemObservable = editorTextViewModel.menuEvent
            .toFlowable(BackpressureStrategy.LATEST)

        (Flowables.combineLatest(textItemObservable, menuItemObservable)
                .filter { it.second is TextMenuItem.FontMenuItem }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // combineLatest emits only after both streams have emitted once, then on each
                    // emission of either, so a new menu event re-runs this for the last text item.
                    it.first.let { item ->
                        if (item.textStyle is CustomTextStyle) {
                            textFontViewModel.toggleFontSelection(item)

                            // A missing fontId falls back to the constant 999L before it is passed
                            // on as the favorite key.
                            val resId = (item.textStyle as CustomTextStyle).fontId ?: 999L

                            textFontViewModel.toggleFavorite(resId)
                        } else {
                            textFontViewModel.clearSelection()
                        }

                        // The fragment picks a tab itself only while no menu type is chosen, such
                        // as after onDestroy reset it to null; later font events leave the current
                        // tab alone.
                        if (textFontViewModel.getMenuType() == null) {
                            updateTabSelection(item.textStyle.type == DecorationTextStyle.TextStyleType.CUSTOM)
                        }
                    }
                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (textFontViewModel.favoriteCount
                .filter { textFontViewModel.getMenuType() == TextFilterScope.MY }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { count ->
                    if (count == 0) {
                        // Counts reach here only while the MY scope is active; zero hides the
                        // reset button, any other count shows it.
                        binding.resetHistory.setGone()
                    } else {
                        binding.resetHistory.show()
                    }
                }).addTo(disposables)

        (textFontViewModel.historyState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // historyState drives the same button without a scope filter, so whichever of
                    // the two streams emits last decides its visibility.
                    if (it) {
                        binding.resetHistory.show()
                    } else {
                        binding.resetHistory.setGone()
                    }
                }).addTo(disposables)
    }

    private fun updateTabSelection(isCustom: Boolean) {
        // Takes only the first value of each stream; if either completes without a value, zip
        // completes empty and no tab is chosen.
        Maybes.zip(
                textFontViewModel.favoriteFonts.firstElement(),
                textFontViewModel.fontHistory.firstElement()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ favoriteAndHistory ->
                    val favorites = favoriteAndHistory.first  // 첫 번째 emit 값
                    val history = favoriteAndHistory.second   // 두 번째 emit 값

                    // Posting runs the tab switch on the pager's message queue, and the safe call
                    // skips it if the view is already gone.
                    _binding?.fontListPager?.post {
                        // For example, 2 favorites and 1 history entry give 3 and open the All
                        // tab; 2 and 2 give 4 and open the My tab.
                        if ((favorites.size + history.size) < 4) {
                            showAllTab(isCustom)
                        } else {
                            showMyTab(isCustom)
                        }
                    }
                }, {
                    it.printStackTrace()
                }).addTo(disposables)
    }

    private fun bindTabClicks() {
        (binding.allMenu.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showAllTab(editorTextViewModel.selectedTextItem?.textStyle?.type == DecorationTextStyle.TextStyleType.CUSTOM)
                }).addTo(disposables)

        (binding.favoriteAndHistoryMenu.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showMyTab(editorTextViewModel.selectedTextItem?.textStyle?.type == DecorationTextStyle.TextStyleType.CUSTOM)
                }).addTo(disposables)

        (binding.resetHistory.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showResetDialog()
                }).addTo(disposables)
    }

    private fun showResetDialog() {
        dialog = ConfirmDialog.Builder(
            requireContext(),
            getString(R.string.text_style_favorites_reset_popup_desc)
        )
            .apply {
                // Cancel only closes the dialog; confirm reloads the menu for the selected item's
                // style type.
                setCancelButton(getString(R.string.cancel_btn)) {
                }
                setConfirmButton(getString(R.string.ok_btn), highlightColor) {
                    textFontViewModel.loadMenu(editorTextViewModel.selectedTextItem?.textStyle?.type == DecorationTextStyle.TextStyleType.CUSTOM)
                }
            }
            .let {
                ConfirmDialog(it)
            }
        dialog!!.show()
    }

    private fun showAllTab(isCustom: Boolean) {
        // Page 1 is shown for ALL and page 0 for MY, so these indices must match the page order of
        // TextTabPagerAdapter.
        textFontViewModel.selectMenuType(TextFilterScope.ALL, isCustom)

        binding.allMenu.alpha = 1f
        binding.favoriteAndHistoryMenu.alpha = 0.4f

        binding.fontListPager.setCurrentItem(1, false)
    }

    private fun showMyTab(isCustom: Boolean) {
        textFontViewModel.selectMenuType(TextFilterScope.MY, isCustom)

        binding.allMenu.alpha = 0.4f
        binding.favoriteAndHistoryMenu.alpha = 1f

        binding.fontListPager.setCurrentItem(0, false)
    }

    private val binding: FontListContainerBinding
        get() = _binding!!

    private fun setupPager() {
        binding.fontListPager.adapter = TextTabPagerAdapter(this)
        // Swiping is disabled, so the page changes only through showAllTab and showMyTab.
        binding.fontListPager.isUserInputEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FontListContainerBinding
        .inflate(inflater, container, false)
        .also { _binding = it }
        .root

    override fun onDestroy() {
        super.onDestroy()

        dialog?.dismiss()

        // Resetting the menu type to null lets the next instance choose its tab automatically
        // again.
        textFontViewModel.clearFavorites()
        textFontViewModel.setMenuType(null)
    }

    override fun onDestroyView() {
        // Subscriptions are disposed before the binding is released, so their subscribers stop
        // before it becomes null.
        disposables.clear()
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupPager()
        bindTabClicks()
        bindObservers()

        textFontViewModel.clearFavorites()
    }
}
