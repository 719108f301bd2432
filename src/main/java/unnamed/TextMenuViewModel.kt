package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.data.api.model.expression.ExpressionDetail
import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.data.local.model.FontFavorite
import com.quavetia.stuckyi.data.local.model.FontHistory
import com.quavetia.stuckyi.presentation.editor.text.data.TextFilterScope
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.ToolbarItem
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * The text menu shared by the font list (ALL / MY tabs: favourite and recent fonts from the
 * expression packs) and the style menu (submenus, their options and properties, and the four
 * sliders of the selected submenu).
 */
class TextMenuViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var expressionPackManager: ExpressionPackManager

    @Inject
    lateinit var backgroundRepository: BackgroundRepository

    /** The fonts of the font pack, with the one of the edited text marked selected. */
    class FontMenuAction(val scope: TextFilterScope?, val items: List<ExpressionItem.TextExpressionItem>)

    class ListState<T>(val items: List<T>, val selectedIndex: Int, val needScroll: Boolean = false)

    class SeekBarState(
        val isVisible: Boolean,
        val isEnabled: Boolean = true,
        val name: String = "",
        val max: Int = 100,
        val progress: Int = 0,
        val recommendProgress: Float = 0f,
        val formatter: ((Int) -> String)? = null
    )

    private val disposables = CompositeDisposable()

    // ===== Font list =====
    private var menuType: TextFilterScope? = null
    private var selectedFontId: Long? = null
    private var isCustom = false
    private var fontItems: List<ExpressionItem.TextExpressionItem> = emptyList()
    private val favoriteIdCache = mutableListOf<Long>()
    /** Fonts whose licence bars commercial use (the expression packs' additional info). */
    private var restrictedFonts: Set<String> = emptySet()

    val fontHistory: Flowable<List<FontHistory>>
        get() = expressionPackManager.fontHistory
    val favoriteFonts: Flowable<List<FontFavorite>>
        get() = expressionPackManager.favoriteFonts
    val favoriteCount: Flowable<Int>
        get() = expressionPackManager.observeCount()
    /** Whether there is any favourite or recent font to reset. */
    val historyState: Flowable<Boolean>
        get() = Flowable.combineLatest(favoriteFonts, fontHistory, { favorites: List<FontFavorite>, history: List<FontHistory> ->
            favorites.isNotEmpty() || history.isNotEmpty()
        })
    val fontMenuAction: LiveData<FontMenuAction> = MutableLiveData()
    val favoriteIds: LiveData<List<Long>> = MutableLiveData(emptyList())
    val clickEvent: Subject<Unit> = PublishSubject.create()
    var textChanged = false

    // ===== Style menu =====
    private var selectedMenu: ToolbarItem? = null
    private var modified = false
    private var colorList: List<*> = emptyList<Any>()
    /** Properties whose image is being downloaded. */
    val downloadingIndexes = mutableSetOf<Int>()
    val submenuState: LiveData<ListState<ToolbarItem>> = MutableLiveData()
    val optionMenuState: LiveData<ListState<Any>> = MutableLiveData()
    val propertyState: LiveData<ListState<TextOptionItem>> = MutableLiveData()
    val optionNames: LiveData<List<String>> = MutableLiveData()
    val firstSeekBarState: LiveData<SeekBarState> = MutableLiveData()
    val secondSeekBarState: LiveData<SeekBarState> = MutableLiveData()
    val thirdSeekBarState: LiveData<SeekBarState> = MutableLiveData()
    val fourthSeekBarState: LiveData<SeekBarState> = MutableLiveData()
    /** true when the chosen font is for commercial use, false to hide the notice. */
    val showLicenseToast: Subject<Boolean> = BehaviorSubject.create()

    /** Runs after the repositories are set: follows the commercially restricted fonts. */
    @Inject
    fun observeAdditionalInfo() {
        expressionPackManager.additionalInfoObservable
            .subscribe({ infos -> restrictedFonts = infos.flatMap { it.tags }.toSet() }, { it.printStackTrace() })
            .addTo(disposables)
    }

    // ===== Font list =====

    fun getMenuType(): TextFilterScope? = menuType

    fun setMenuType(type: TextFilterScope?) {
        menuType = type
    }

    fun selectMenuType(type: TextFilterScope, isCustom: Boolean) {
        menuType = type
        this.isCustom = isCustom
        postFontMenu()
    }

    /** Clears the favourite and recent fonts, then lists the fonts again. */
    fun loadMenu(isCustom: Boolean) {
        this.isCustom = isCustom
        Completable.fromAction { expressionPackManager.expressionDao.clearFontData() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                favoriteIdCache.clear()
                (favoriteIds as MutableLiveData).postValue(emptyList())
                postFontMenu()
            }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /** Marks the font of [item] as the selected one of the list. */
    fun toggleFontSelection(item: DecorationTextItem) {
        selectedFontId = (item.textStyle as? CustomTextStyle)?.fontId
        isCustom = true
        postFontMenu()
    }

    /** Keeps [fontId] (the font of the edited text) among the fonts the MY tab shows. */
    fun toggleFavorite(fontId: Long) {
        if (fontId !in favoriteIdCache) {
            favoriteIdCache.add(0, fontId)
            (favoriteIds as MutableLiveData).postValue(favoriteIdCache.toList())
        }
    }

    fun clearSelection() {
        selectedFontId = null
        isCustom = false
        postFontMenu()
    }

    fun clearFavorites() {
        favoriteIdCache.clear()
        (favoriteIds as MutableLiveData).postValue(emptyList())
    }

    fun fetchExpressionDetail(item: ExpressionItem): ExpressionDetail =
        expressionPackManager.getExpressionDetail(item)

    fun isCustomFont(fontName: String): Boolean = B612FontManager.isFontFileReady(fontName)

    /** The picked font becomes the selected one and goes to the recent fonts. */
    fun selectFont(fontId: Long, fontName: String) {
        selectedFontId = fontId
        expressionPackManager.addFontHistory(fontId)
        fontItems.forEach { it.isSelected = it.expressionId == fontId }
        showLicenseToast.onNext(fontName in restrictedFonts)
        postFontMenu()
    }

    /** The font at [index] failed to download: it is no longer marked. */
    fun clearSubMenuItem(index: Int) {
        fontItems.getOrNull(index)?.let {
            it.isSelected = false
            it.isDownloaded = false
        }
        postFontMenu()
    }

    private fun postFontMenu() {
        val pack = expressionPackManager.getFontPackSubject().value ?: emptyList()
        val empty = ExpressionItem.empty
        fontItems = listOf(empty) + pack
        fontItems.forEach { it.isSelected = if (it == empty) !isCustom else it.expressionId == selectedFontId }
        (fontMenuAction as MutableLiveData).postValue(FontMenuAction(menuType, fontItems))
    }

    // ===== Style menu =====

    fun setModified(modified: Boolean) {
        this.modified = modified
    }

    fun isModified(): Boolean = modified

    fun setSelectedMenuType(menu: ToolbarItem?) {
        selectedMenu = menu
    }

    fun getSelectedMenuType(): ToolbarItem? = selectedMenu

    /** Lists the style submenus for [item]; the first is selected. */
    fun bindTextItem(item: DecorationTextItem) {
        val menus = listOf(
            ToolbarItem.TextButton(), ToolbarItem.BorderButton(), ToolbarItem.ShadowButton(), ToolbarItem.LabelButton(),
            ToolbarItem.AlignButton(), ToolbarItem.SpaceButton(), ToolbarItem.EmphasisButton()
        )
        menus.forEach { (it as? ToolbarItem.ColorUpdatable)?.updateColors(colorList.filterIsInstance<ColorInfo>()) }
        val index = menus.indexOfFirst { it.id == selectedMenu?.id && it::class == selectedMenu?.let { m -> m::class } }
            .takeIf { it >= 0 } ?: 0
        selectSubmenu(menus[index], item, index, items = menus)
    }

    /** Empties every list and hides the sliders (a style that is not custom can't be edited). */
    fun resetMenus() {
        selectedMenu = null
        (submenuState as MutableLiveData).value = ListState(emptyList(), -1)
        (optionMenuState as MutableLiveData).value = ListState(emptyList(), -1)
        (propertyState as MutableLiveData).value = ListState(emptyList(), -1)
        postSeekBars(emptyList())
    }

    /**
     * Selects [menu] at [index] among the submenus: its options, properties and sliders are
     * shown. The same menu again is skipped unless [forceUpdate].
     */
    fun selectSubmenu(
        menu: ToolbarItem,
        textItem: DecorationTextItem,
        index: Int,
        needScroll: Boolean = false,
        forceUpdate: Boolean = false,
        items: List<ToolbarItem> = submenuState.value?.items ?: listOf(menu)
    ) {
        if (!forceUpdate && selectedMenu === menu && submenuState.value?.selectedIndex == index) return
        items.forEachIndexed { i, it -> it.isSelected = i == index }
        selectedMenu = menu
        (submenuState as MutableLiveData).value = ListState(items, index, needScroll)
        val options = menu.primaryItems
        (optionMenuState as MutableLiveData).value = ListState(options, options.indexOfFirst { it.checked })
        val properties = menu.secondaryItems
        (propertyState as MutableLiveData).value = ListState(properties, properties.indexOfFirst { it.checked })
        postSeekBars(menu.tertiaryItems.map { it.title })
    }

    /** Checks the option at [index] of the selected submenu. */
    fun selectOption(index: Int, textItem: DecorationTextItem) {
        val state = optionMenuState.value ?: return
        state.items.forEachIndexed { i, it -> (it as? TextOptionItem)?.checked = i == index }
        (optionMenuState as MutableLiveData).value = ListState(state.items, index)
    }

    fun selectProperty(index: Int) {
        val state = propertyState.value ?: return
        state.items.forEachIndexed { i, it -> it.checked = i == index }
        downloadingIndexes.clear()
        (propertyState as MutableLiveData).value = ListState(state.items, index)
    }

    fun toggleProperty(index: Int) {
        val state = propertyState.value ?: return
        val item = state.items.getOrNull(index) ?: return
        item.checked = !item.checked
        (propertyState as MutableLiveData).value = ListState(state.items, state.selectedIndex)
    }

    fun showDownloading(index: Int) {
        setDownloading(index, true)
    }

    fun hideDownloading(index: Int) {
        setDownloading(index, false)
    }

    private fun setDownloading(index: Int, downloading: Boolean) {
        val state = propertyState.value ?: return
        if (downloading) downloadingIndexes.add(index) else downloadingIndexes.remove(index)
        (propertyState as MutableLiveData).value = ListState(state.items, state.selectedIndex)
    }

    /** Downloads the font mask image [id]; emits its background id, -1 when the download fails. */
    fun downloadFontMask(id: Int, url: String, version: Int): Single<Int> =
        backgroundRepository.downloadImage(id, version, url)
            .map {
                backgroundRepository.updateDownloadedVersion(id, version)
                id
            }
            .onErrorReturnItem(-1)
            .toSingle(-1)
            .subscribeOn(Schedulers.io())

    fun updateColorList(colorList: List<*>) {
        this.colorList = colorList
        val colors = colorList.filterIsInstance<ColorInfo>()
        submenuState.value?.items?.forEach { (it as? ToolbarItem.ColorUpdatable)?.updateColors(colors) }
    }

    /** Marks [color] in the colours of [menu], the submenu at [index]. */
    fun updateSelectedColor(menu: ToolbarItem, index: Int, color: Int) {
        if (selectedMenu !== menu) return
        val state = propertyState.value ?: return
        val selected = state.items.indexOfFirst { (it as? TextOptionItem.ColorOptionItem)?.color == color }
        state.items.forEachIndexed { i, it -> it.checked = i == selected }
        (propertyState as MutableLiveData).value = ListState(state.items, selected)
    }

    private fun postSeekBars(names: List<String>) {
        (optionNames as MutableLiveData).value = names
        listOf(firstSeekBarState, secondSeekBarState, thirdSeekBarState, fourthSeekBarState).forEachIndexed { i, live ->
            val name = names.getOrNull(i)
            (live as MutableLiveData).value = SeekBarState(isVisible = name != null, name = name ?: "")
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
