package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.presentation.editor.text.data.TextEditEvent
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * The text editor (fragment tag "TextCreatorFragment"): a menu bar of [TextMenuItem]s (keyboard,
 * font, style, one template menu per text category, the store) over a content pager with one page
 * per menu. It edits the text item of [TextEditorViewModel.currentTextItem] (the decoration view
 * tagged targetItemTag); the caller puts that item in the view model before it opens the editor.
 * OK keeps the edit; close puts the item back as it was when the editor opened.
 */
class TextEditorFragment : DaggerFragment() {

    /** The text categories (template menus) and the items they hold. */
    @Inject
    lateinit var decoViewModel: StickerViewModel2

    /** Downloads of store items; the store reports the items it fetched here. */
    @Inject
    lateinit var contentsDownloadMediator: MediaDownloadManager

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    /** The store favourites the favourite button of a template item follows. */
    @Inject
    lateinit var storeFavoriteManager: StoreFavoriteManager

    /** The pending link (a store text pack's use) whose item this editor takes up (SchemeActionHandler). */
    @Inject
    lateinit var schemeDispatcher: com.quavetia.stuckyi.data.scheme.SchemeRouter2

    private var _binding: FragmentMenuCreatorTextBinding? = null

    val binding: FragmentMenuCreatorTextBinding
        get() = _binding!!

    /** The menu bar's adapter; null until the view is made and after it is gone. */
    var textMenuAdapter: TextMenuAdapter? = null
        private set

    val disposables = CompositeDisposable()

    private var favoriteSyncer: FavoriteSyncer? = null

    /** The menu first shown: a [TextMenuType] ordinal. */
    private val menuType: Int
        get() = arguments?.getInt(EXTRA_MENU_TYPE, TextMenuType.KEYBOARD.ordinal) ?: TextMenuType.KEYBOARD.ordinal

    /** The tag of the decoration view whose text is edited. */
    val targetItemTag: String
        get() = arguments?.getString(EXTRA_TARGET_ITEM_TAG) ?: ""

    /** Whether the content pager may be swiped from page to page. */
    private val enablePaper: Boolean
        get() = arguments?.getBoolean(EXTRA_ENABLE_PAPER, false) ?: false

    /** The menu selected once the menu list is loaded ([TextMenuType] ordinal, -1: none). */
    private val initSubMenu: Int
        get() = arguments?.getInt(EXTRA_INIT_SUB_MENU, -1) ?: -1

    /** Selects the first menu (menuEvent, analytics) even when the view model already holds it. */
    private val forceSelect: Boolean
        get() = arguments?.getBoolean(EXTRA_FORCE_SELECT, false) ?: false

    /** Opened on a template text: the template menus come first. */
    val isTemplate: Boolean
        get() = arguments?.getBoolean(EXTRA_IS_TEMPLATE, false) ?: false

    /** Opened from the cover screen: no store menu, and the menu analytics are the cover's. */
    val isCover: Boolean
        get() = arguments?.getBoolean(EXTRA_IS_COVER, false) ?: false

    /** The keyboard page takes the focus (the soft keyboard opens) when it is shown. */
    val focusKeyBoard: Boolean
        get() = arguments?.getBoolean(EXTRA_FOCUS_KEYBOARD, false) ?: false

    /** OK keeps no empty text: it does nothing while the text is empty. */
    val noEmpty: Boolean
        get() = arguments?.getBoolean(EXTRA_NO_EMPTY, false) ?: false

    /** The edited text is the selected trim's (opened by a scheme on the selection). */
    val useSelectedTrim: Boolean
        get() = arguments?.getBoolean(EXTRA_USE_SELECTED_TRIM, false) ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMenuCreatorTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.pagerList.disableSwipe = !enablePaper
        binding.colorPicker.setGone()
        binding.colorPickerBg.setGone()
        binding.favoriteBannerLayout.setGone()
        binding.favoriteView.setGone()

        val adapter = TextMenuAdapter()
        textMenuAdapter = adapter
        binding.rcMenu.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rcMenu.adapter = adapter

        editorTextViewModel.currentTextItem?.let { editorTextViewModel.textItemRelayEvent.onNext(it) }

        // The favourite button stands for the template item chosen last (setFavoriteSticker).
        favoriteSyncer = FavoriteSyncer(storeFavoriteManager, disposables).also { syncer ->
            syncer.updates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isFavoriteVisible) {
                        binding.favoriteView.setFavorite(it.isFavorite)
                        binding.favoriteView.show()
                    } else {
                        binding.favoriteView.setGone()
                    }
                }, Throwable::printStackTrace)
                .addTo(disposables)
            binding.favoriteView.setSelectListener { isFavorite ->
                syncer.updateFavorite(isFavorite, StoreItemType.TEXT)
                decoViewModel.refreshFavorites()
            }
        }

        adapter.subject
            .subscribe({ holder ->
                val position = holder.adapterPosition
                val item = textMenuAdapter?.menuItems()?.getOrNull(position) ?: return@subscribe
                if (item is TextMenuItem.StoreMenuItem) {
                    // The store is a screen of its own, not a page of this editor.
                    editorTextViewModel.trackMenuAnalytics(item, isCover)
                    decoViewModel.showStoreMenu(StoreItemType.TEXT)
                } else {
                    selectPosition(position)
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)

        binding.pagerList.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val item = textMenuAdapter?.menuItems()?.getOrNull(position) ?: return
                if (item is TextMenuItem.StoreMenuItem || item.isSelected) return
                textMenuAdapter?.setSelectedPosition(position)
                binding.rcMenu.smoothScrollToPosition(position)
                selectMenuItem(item)
            }
        })

        // Another part of the editor asks for a menu (a TextMenuType ordinal), e.g. the keyboard
        // when the same text is tapped again.
        editorTextViewModel.selectedIndexEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ type ->
                positionOf(type)?.let { selectPosition(it) }
            }, Throwable::printStackTrace)
            .addTo(disposables)

        binding.btnOk.clicks()
            .subscribe({ closeEditor(keep = true) }, Throwable::printStackTrace)
            .addTo(disposables)
        binding.btnClose.clicks()
            .subscribe({ closeEditor(keep = false) }, Throwable::printStackTrace)
            .addTo(disposables)

        // The menu bar is built once the text categories are known: one template menu each.
        decoViewModel.getPackListSubject(EffectCategory.TEXT.value)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ packs -> showMenu(buildMenuItems(packs)) }, Throwable::printStackTrace)
            .addTo(disposables)

        // A template tapped on a template page (or named by a scheme) becomes the edited text's
        // style, as a font picked on the font page does.
        decoViewModel.onItemSelected
            .filter { it is StickerViewItem2 }
            .flatMapMaybe { editorTextViewModel.loadTemplateStyle(it as StickerViewItem2) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ style ->
                val item = editorTextViewModel.currentTextItem ?: return@subscribe
                item.textStyle = style
                editorTextViewModel.textItemRelayEvent.onNext(item)
                editorTextViewModel.textStyleEvent.onNext(DecorationTextState(item, DecorationChangeType.TEXTSTYLE_CHANGED))
            }, Throwable::printStackTrace)
            .addTo(disposables)

        schemeDispatcher.observeConsumable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (consume, action) -> consume(action, SchemeActionHandler(this)) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    private fun buildMenuItems(packs: List<ItemsProvider<ElementContract>>): List<TextMenuItem> {
        // A template menu's id is its category's index in the pack list: its page lists that pack.
        val templates = packs.mapIndexed { index, pack ->
            TextMenuItem.TemplateMenuItem(false, false, index, pack.id)
        }
        val basics = listOf(
            TextMenuItem.KeyboardMenuItem(false, false),
            TextMenuItem.FontMenuItem(false, false),
            TextMenuItem.StyleMenuItem(false, false)
        )
        val items = if (isTemplate) templates + basics else basics + templates
        return if (isCover) items else items + TextMenuItem.StoreMenuItem()
    }

    private fun showMenu(items: List<TextMenuItem>) {
        val adapter = textMenuAdapter ?: return
        adapter.items = items
        binding.pagerList.adapter = TextPagerAdapter(requireContext(), childFragmentManager, items, false, null)
        val first = (if (initSubMenu >= 0) positionOf(initSubMenu) else null) ?: positionOf(menuType) ?: 0
        val item = items.getOrNull(first) ?: return
        adapter.setSelectedPosition(first)
        binding.pagerList.setCurrentItem(first, false)
        binding.rcMenu.scrollToPosition(first)
        // The view model may still hold this menu from the editor's last opening: then its pages
        // keep their state unless forceSelect asks for the menu to be selected again.
        val current = editorTextViewModel.currentMenu
        if (forceSelect || current == null || current.type != item.type || current.menuId != item.menuId) {
            selectMenuItem(item)
        }
    }

    /** The position of the first menu of [type] (a [TextMenuType] ordinal), or null. */
    private fun positionOf(type: Int): Int? =
        textMenuAdapter?.menuItems()?.indexOfFirst { it.type.ordinal == type }?.takeIf { it >= 0 }

    private fun selectPosition(position: Int) {
        val item = textMenuAdapter?.menuItems()?.getOrNull(position) ?: return
        textMenuAdapter?.setSelectedPosition(position)
        binding.pagerList.setCurrentItem(position, false)
        binding.rcMenu.smoothScrollToPosition(position)
        selectMenuItem(item)
    }

    /**
     * Makes [item] the editor's menu: the pages and the font list follow it (menuEvent). The
     * favourite button belongs to the template menus only.
     */
    fun selectMenuItem(item: TextMenuItem) {
        editorTextViewModel.currentMenu = item
        editorTextViewModel.menuEvent.onNext(item)
        editorTextViewModel.trackMenuAnalytics(item, isCover)
        if (item !is TextMenuItem.TemplateMenuItem) {
            favoriteSyncer?.reset()
        }
    }

    /** The favourite button stands for the text item [id] (picked from the store) and follows its flag. */
    fun setFavoriteSticker(id: Long) {
        favoriteSyncer?.setItem(id, StoreItemType.TEXT)
    }

    /**
     * OK ([keep]) keeps the edited text (ItemSelected writes it into its trim); close puts back the item as it was when the editor opened.
     * Either way the editor leaves its parent's stack.
     */
    private fun closeEditor(keep: Boolean) {
        if (keep && noEmpty && editorTextViewModel.currentTextItem?.text.isNullOrEmpty()) return
        if (keep) {
            editorTextViewModel.currentTextItem?.let { editorTextViewModel.textDataEvent.onNext(TextEditEvent.ItemSelected(it, emptyList())) }
        }
        if (!keep) {
            editorTextViewModel.backupTextItem?.let {
                editorTextViewModel.updateTextItem(it)
                editorTextViewModel.textStyleEvent.onNext(DecorationTextState(it, DecorationChangeType.TEXT_CHANGED))
            }
        }
        editorTextViewModel.backupTextItem = null
        editorTextViewModel.dismissEvent.onNext(Unit)
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        disposables.clear()
        favoriteSyncer = null
        textMenuAdapter = null
        binding.pagerList.adapter = null
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val EXTRA_MENU_TYPE = "menuType"
        private const val EXTRA_TARGET_ITEM_TAG = "targetItemTag"
        private const val EXTRA_ENABLE_PAPER = "enablePaper"
        private const val EXTRA_INIT_SUB_MENU = "initSubMenu"
        private const val EXTRA_FORCE_SELECT = "forceSelect"
        private const val EXTRA_IS_TEMPLATE = "isTemplate"
        private const val EXTRA_IS_COVER = "isCover"
        private const val EXTRA_FOCUS_KEYBOARD = "focusKeyBoard"
        private const val EXTRA_NO_EMPTY = "noEmpty"
        private const val EXTRA_USE_SELECTED_TRIM = "useSelectedTrim"

        /**
         * The editor on menu [menuType] (a [TextMenuType] ordinal) for the text view tagged
         * [targetItemTag]; [initSubMenu] (an ordinal, -1: none) is selected instead once the menus
         * are loaded.
         */
        fun newInstance(
            menuType: Int,
            targetItemTag: String,
            enablePaper: Boolean,
            initSubMenu: Int = -1,
            forceSelect: Boolean = false,
            isTemplate: Boolean = false,
            isCover: Boolean = false,
            focusKeyBoard: Boolean = false
        ): TextEditorFragment {
            return TextEditorFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_MENU_TYPE, menuType)
                    putString(EXTRA_TARGET_ITEM_TAG, targetItemTag)
                    putBoolean(EXTRA_ENABLE_PAPER, enablePaper)
                    putInt(EXTRA_INIT_SUB_MENU, initSubMenu)
                    putBoolean(EXTRA_FORCE_SELECT, forceSelect)
                    putBoolean(EXTRA_IS_TEMPLATE, isTemplate)
                    putBoolean(EXTRA_IS_COVER, isCover)
                    putBoolean(EXTRA_FOCUS_KEYBOARD, focusKeyBoard)
                }
            }
        }

        /**
         * The editor as the text creator opens it (arguments by name): on tab [startTabIndex] (a
         * [TextMenuType] ordinal) for the text view tagged [targetTag]. With [noEmpty] OK keeps no
         * empty text; [useSelectedTrim] tells that the text is the selected trim's; [showKeyboard]
         * focuses the keyboard page; [fromTemplate] puts the template menus first.
         */
        fun newInstance(
            targetTag: String,
            startTabIndex: Int,
            noEmpty: Boolean = false,
            useSelectedTrim: Boolean = false,
            showKeyboard: Boolean = false,
            fromTemplate: Boolean = false
        ): TextEditorFragment =
            newInstance(startTabIndex, targetTag, false, isTemplate = fromTemplate, focusKeyBoard = showKeyboard).apply {
                arguments?.putBoolean(EXTRA_NO_EMPTY, noEmpty)
                arguments?.putBoolean(EXTRA_USE_SELECTED_TRIM, useSelectedTrim)
            }

        /** The editor with every option at its default: no sub menu, nothing forced. */
        fun newInstanceWithDefaults(menuType: Int, targetItemTag: String, enablePaper: Boolean): TextEditorFragment =
            newInstance(menuType, targetItemTag, enablePaper)
    }
}
