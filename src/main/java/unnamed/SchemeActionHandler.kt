/*
 * Handles scheme actions for the text editor. Only CategoryTarget is claimed: it takes the first
 * TEXT pack list and resolves a category and item from the action's ids. It then either selects a
 * store item and watches its download, or switches the menu to that category and selects the item.
 * That work runs inside the subscription, so the handler returns before it finishes, and every
 * subscription joins f.disposables.
 */
package unnamed

import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.IdListTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class SchemeActionHandler(private val f: TextEditorFragment) : (SchemeAction) -> Boolean {
    override fun invoke(action: SchemeAction): Boolean {
        when (action) {
            is CategoryTarget -> {
                // take(1) comes before filter, so an empty first list ends the lookup and later
                // lists are never seen.
                val effectDisposable = f.decoViewModel.getPackListSubject(EffectCategory.TEXT.value).take(1)
                    .filter({ it.isNotEmpty() })
                    .map({ it })
                    .subscribe({
                        // Resolves (category, item). No ids gives nothing. Only a contentId picks
                        // the first category, in list order, holding an item with that id. A
                        // categoryId picks that category, with the item possibly null.
                        when {
                            action.categoryId == null && action.contentId == null -> null to null
                            action.categoryId == null -> {
                                it.firstNotNullOfOrNull { c ->
                                    c.items.find { it.id == action.contentId }
                                        ?.let { c to it }
                                } ?: (null to null)
                            }
                            else -> {
                                it.find { it.id == action.categoryId }?.let { c ->
                                    c to c.items.find { it.id == action.contentId }
                                } ?: (null to null)
                            }
                        }.let { (c: ItemsProvider<ElementContract>?, i: ElementContract?) ->
                            c ?: return@subscribe
                            // An IdListTarget from the store needs a matching item; it marks the item
                            // favorite, selects it and watches downloads instead of switching the
                            // menu.
                            if (action is IdListTarget && action.fromStore == true) {
                                // Store targets need a resolved item; without one nothing is
                                // selected.
                                i ?: return@subscribe
                                f.setFavoriteSticker(i.id)
                                f.decoViewModel.onItemSelected.onNext(i)
                                val downloadDisposable = f.contentsDownloadMediator.getStoreItemStatusFlow()
                                    .firstElement()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // The casts assume the first result's data is a Triple
                                        // whose first value is a Pair holding the Sticker; any
                                        // sticker item with a collage text sticker triggers the
                                        // style toast.
                                        it.results.firstOrNull()?.let {
                                            if (it is MediaDownloadManager.DownloadResult) {
                                                (it.data as Triple<*, *, *>?)?.let {
                                                    val sticker = (it.first as Pair<*, *>).component2() as Sticker
                                                    if (sticker.items.any { it.collageTextSticker != null }) {
                                                        f.editorTextViewModel.showTextStyleToast()
                                                    }
                                                }
                                            }
                                        }
                                    }, Throwable::printStackTrace)
                                downloadDisposable.addTo(f.disposables)
                                return@subscribe
                            }
                            // indexOfFirst yields -1 when no template menu item matches, and the
                            // chain yields null when the adapter is absent; the range check below
                            // rejects both.
                            val selectedPosition = f.textMenuAdapter?.menuItems()?.indexOfFirst {
                                it is TextMenuItem.TemplateMenuItem && it.categoryId == c.id
                            }
                            if (selectedPosition != null
                                && selectedPosition >= 0
                                && selectedPosition < (f.textMenuAdapter?.menuItems()?.size ?: 0)
                            ) {
                                // The adapter selection, pager page, menu scroll and menu
                                // selection all move to the same index, then the category's menu
                                // type becomes SEE_ALL.
                                f.textMenuAdapter?.menuItems()?.get(selectedPosition)?.let {
                                    f.textMenuAdapter?.setSelectedPosition(selectedPosition)
                                    f.binding.pagerList.setCurrentItem(selectedPosition, false)
                                    f.binding.rcMenu.scrollToPosition(selectedPosition)
                                    f.selectMenuItem(it)
                                    f.decoViewModel.setMenuType(
                                        c.id,
                                        StickerViewModel2.MenuType.SEE_ALL
                                    )
                                }
                            }
                            if (i != null) {
                                // The pack index is the category's position in the pack list; the
                                // pack is emitted before the item so subscribers see the pack
                                // selection first.
                                PackSelectedInfo(it.indexOf(c), false, i.id).let {
                                    f.decoViewModel.setMenuType(
                                        c.id,
                                        StickerViewModel2.MenuType.SEE_ALL
                                    )
                                    f.decoViewModel.onPackSelected.onNext(it)
                                    f.decoViewModel.onItemSelected.onNext(i)
                                }
                            }
                        }
                    }, {
                        it.printStackTrace()
                    })
                effectDisposable.addTo(f.disposables)
                // True means the action was claimed, not that a category or item was found.
                return true
            }
        }
        // Any other action type is reported as not handled.
        return false
    }
}
