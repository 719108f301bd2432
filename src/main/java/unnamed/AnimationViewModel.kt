package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.expression.ExpressionDetail
import com.quavetia.stuckyi.media.model.AnimationModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * State of the text/sticker animation menu (AnimationDataHolder): the animation packs of the
 * expression store as menu groups (one per action type), the items of the selected group, and the
 * animation model being edited next to the one the menu was opened with.
 */
class AnimationViewModel @Inject constructor(
    private val expressionPackManager: ExpressionPackManager
) : ViewModel() {

    private var initial: AnimationModel = AnimationModel.empty
    private var current: AnimationModel = AnimationModel.empty.copy()
    private var groups: List<ExpressionGroup> = emptyList()
    private var selectedMenu = -1
    private val menuData = MutableLiveData<List<ExpressionGroup>>()

    /**
     * The items of the selected group and the index to scroll to (-1: keep the position).
     */
    private val expressionSubject =
        BehaviorSubject.create<Pair<List<ExpressionItem.AnimationExpressionItem>, Int>>()
    private val disposables = CompositeDisposable()

    /**
     * The model the menu edits; a copy, so the trim keeps its own model until the edit is applied.
     */
    fun currentModel(): AnimationModel = current

    /**
     * The model as it was when the menu was opened; sent back when the edit is cancelled.
     */
    fun initialModel(): AnimationModel = initial

    fun menuItems(): LiveData<List<ExpressionGroup>> = menuData

    fun expressionActions(): Observable<Pair<List<ExpressionItem.AnimationExpressionItem>, Int>> = expressionSubject

    /**
     * Starts an edit of the given model. Sticker packs or text animation packs are offered; text
     * that cannot animate per character gets no character animation items. The packs are loaded
     * through the downloader when the store has published none yet; the empty list it publishes
     * from a store not downloaded yet is not taken for them.
     */
    fun bindAnimation(model: AnimationModel, isSticker: Boolean, downloader: ContentDownloader, supportCharAnimation: Boolean) {
        initial = model.copy()
        current = model.copy()
        disposables.clear()
        val packs = if (isSticker) {
            expressionPackManager.getStickerPackSubject()
        } else {
            expressionPackManager.getTextAnimationPackSubject()
        }
        if (packs.value.isNullOrEmpty()) {
            expressionPackManager.loadAllExpressions(downloader)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
                .addTo(disposables)
        }
        packs.filter { it.isNotEmpty() }.take(1)
            .map { list ->
                list.map { group ->
                    if (supportCharAnimation) {
                        group
                    } else {
                        ExpressionGroup(
                            group.category,
                            group.items.filter { it.animationType?.isCharacterAnimation() != true },
                            group.actionType
                        )
                    }
                }
            }
            .subscribe({ list ->
                groups = list
                selectMenuItem(if (list.isEmpty()) -1 else 0)
            }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * Selects the group at the position; its items are marked by the data the current model holds
     * for the group's action type (the none item when it holds none) and sent with the index of
     * the marked item.
     */
    fun selectMenuItem(position: Int) {
        selectedMenu = position
        groups.forEachIndexed { index, group -> group.isSelected = index == position }
        menuData.postValue(groups)
        val group = groups.getOrNull(position) ?: return
        val data = current.getAnimationData(group.actionType)
        var selectedIndex = -1
        group.items.forEachIndexed { index, item ->
            item.isSelected = if (data == null) item.isNone else !item.isNone && item.expressionId == data.id
            if (item.isSelected && selectedIndex == -1) {
                selectedIndex = index
            }
        }
        expressionSubject.onNext(group.items to selectedIndex)
    }

    /**
     * Marks the item at the position of the selected group as the chosen one.
     */
    fun selectPosition(position: Int) {
        val group = groups.getOrNull(selectedMenu) ?: return
        group.items.forEachIndexed { index, item -> item.isSelected = index == position }
        expressionSubject.onNext(group.items to -1)
    }

    /**
     * The detail of the item as stored in its download folder (Empty when not downloaded).
     */
    fun loadDetail(item: ExpressionItem.AnimationExpressionItem): ExpressionDetail =
        expressionPackManager.getExpressionDetail(item)

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
