/*
 * Tracks what is chosen in a store picker as a sealed hierarchy covering several variants: a
 * single sticker, a sticker, effect or text package, a filter pack, a sound pack, a bridge pack, a
 * bare item id, and a group of these. Each variant keeps selection and download state by setting
 * flags on the view items it wraps, so those objects change in place and any code holding the same
 * items sees the change. Status updates go through GroupSelection.applyStatus, which picks child
 * variants by StoreItemType and calls their own applyStatus; each returns whether any item
 * matched. SELECT is exclusive within one variant: the matching item is turned on and every other
 * item in it is turned off. LOADING, DOWNLOADED, FAILED and DESELECT touch only items whose id
 * matches.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.presentation.bridge.BridgeViewItem

/**
 * The open members default to "nothing selected": findSelected gives null, indexOfItem gives -1,
 * getItemId gives null and deselectAllItems does nothing, so NoSelection and ItemSelection answer
 * with these unless they override them.
 */
sealed class StoreSelectionItem(
    val type: StoreItemType,
    private val id: Long,
    var isFavorite: Boolean = true,
    var timestamp: Long = 0L
) {
    /**
     * Zero means unset. Example: with selectedId 0 and timestamp 42, getEffectiveId gives 42;
     * after setSelectedId(7) it gives 7; after setSelectedId(-3) it gives 42 again, because
     * non-positive values count as unset.
     */
    private var selectedId: Long = 0L

    fun getId(): Long = id

    // Falls back to the timestamp while no positive id has been selected.
    fun getEffectiveId(): Long = if (selectedId > 0L) selectedId else timestamp
    /**
     * Stores any value without checks, including zero or negatives, which getEffectiveId then
     * skips.
     */
    fun setSelectedId(newSelectedId: Long) { selectedId = newSelectedId }

    open fun findSelected(): StoreSelectionItem? = null
    open fun indexOfItem(itemId: Long): Int = -1
    open fun getItemId(index: Int? = null): Long? = null

    /**
     * A null exceptId clears every item; otherwise the item whose id equals exceptId keeps its
     * state.
     */
    open fun deselectAllItems(exceptId: Long? = null) {}

    /**
     * SELECT and DESELECT change which item is chosen, while LOADING, DOWNLOADED and FAILED report
     * download progress; each variant maps these onto its own item flags.
     */
    enum class SelectionStatus {
        LOADING, DOWNLOADED, FAILED, SELECT, DESELECT
    }

    /**
     * A single shared instance with id -1 and type EFFECT; it overrides nothing, so it reports no
     * selection and no items.
     */
    object NoSelection : StoreSelectionItem(StoreItemType.EFFECT, -1L)

    /**
     * Wraps one StickerViewItem2 whose id becomes the base id; viewItem.isEnabled is the selection
     * flag read by findSelected.
     */
    class SingleSelection(
        val viewItem: StickerViewItem2,
        itemCdnPrefix: String,
        val storeId: Long,
        val storeTitle: String,
        val sortIndex: Int? = null,
        type: StoreItemType = StoreItemType.STICKER
    ) : StoreSelectionItem(type, viewItem.id) {
        /**
         * Ignores index, so every index, even an out-of-range one, yields the single item's id.
         */
        override fun getItemId(index: Int?): Long? = viewItem.id

        override fun findSelected(): StoreSelectionItem? {
            return if (viewItem.isEnabled) this else null
        }

        override fun indexOfItem(itemId: Long): Int {
            return if (viewItem.id == itemId) 0 else -1
        }

        /**
         * The item is disabled unless exceptId names it.
         */
        override fun deselectAllItems(exceptId: Long?) {
            val itemId = viewItem.id
            if (exceptId == null || itemId != exceptId) {
                viewItem.isEnabled = false
            }
        }

        /**
         * A non-null itemType that differs from this selection's type rejects the call with false;
         * a null itemType skips the check.
         */
        fun applyStatus(itemType: StoreItemType?, id: Long, status: SelectionStatus): Boolean {
            if (itemType != null && type != itemType) return false

            when (status) {
                // SELECT also deselects on a mismatch. Example: with view id 5, applyStatus(null,
                // 9, SELECT) sets isEnabled to false and returns false; with id 5 it sets
                // isEnabled to true and returns true.
                SelectionStatus.SELECT -> {
                    viewItem.isEnabled = viewItem.id == id
                    return viewItem.isEnabled
                }
                else -> {}
            }

            // The remaining statuses apply only to the matching item; a mismatch leaves every flag
            // as it was.
            if (viewItem.id != id) return false

            when (status) {
                SelectionStatus.LOADING -> {
                    // If data is null these safe calls change nothing, yet the method still
                    // returns true below.
                    viewItem.data?.isSelected = true
                }
                // data.isSelected is set only by LOADING and cleared once loading ends; DOWNLOADED
                // also hides the item, while FAILED un-hides it.
                SelectionStatus.DOWNLOADED -> {
                    viewItem.data?.isHidden = true
                    viewItem.data?.isSelected = false
                }
                SelectionStatus.FAILED -> {
                    viewItem.data?.isHidden = false
                    viewItem.data?.isSelected = false
                }
                SelectionStatus.DESELECT -> {
                    viewItem.isEnabled = false
                }
                else -> {}
            }
            // Reached whenever the type check passed and the id matched, even if the flags already
            // held these values.
            return true
        }
    }


    /**
     * Selection lives in each StickerViewItem2's isEnabled, and isAdjust is set only on the item
     * chosen by SELECT.
     */
    class PackageSelection(
        val packageView: StorePackageView,
        val viewItems: List<StickerViewItem2>,
        val storeCdnPrefix: String,
        val itemCdnPrefix: String,
        type: StoreItemType
    ) : StoreSelectionItem(type, packageView.id) {
        /**
         * True only for STICKER packages whose id is not -1, the id that NoSelection and
         * GroupSelection.getEmpty carry.
         */
        val hasValidPackage: Boolean
            get() = type == StoreItemType.STICKER && packageView.id != -1L

        var isSelected: Boolean = false

        /**
         * A null index means the first item; an out-of-range index or an empty list gives null.
         */
        override fun getItemId(index: Int?): Long? = viewItems.getOrNull(index ?: 0)?.id

        override fun findSelected(): StoreSelectionItem? {
            // Returns the package itself rather than the view item; use findSelectedId for the
            // chosen item's id.
            return findSelectedId()?.let { this }
        }

        override fun indexOfItem(itemId: Long): Int {
            // The first match wins, so duplicate ids report the lowest index.
            for ((index, item) in viewItems.withIndex()) {
                if (item.id == itemId) return index
            }
            return -1
        }

        /**
         * isAdjust is cleared together with isEnabled, so no deselected item keeps its isAdjust
         * value.
         */
        override fun deselectAllItems(exceptId: Long?) {
            for (item in viewItems) {
                val itemId = item.id
                if (exceptId == null || itemId != exceptId) {
                    item.isEnabled = false
                    item.isAdjust = false
                }
            }
        }

        /**
         * When several items are enabled, only the first one's id is returned.
         */
        fun findSelectedId(): Long? = viewItems.firstOrNull { it.isEnabled }?.id

        /**
         * isSelect is used only for SELECT, where it becomes the chosen item's isAdjust. Unlike
         * SingleSelection.applyStatus, the result is true when at least one item matched.
         */
        fun applyStatusToItems(itemType: StoreItemType?, id: Long, status: SelectionStatus, isSelect: Boolean = false): Boolean {
            if (itemType != null && type != itemType) return false

            var isChanged = false

            when (status) {
                SelectionStatus.SELECT -> {
                    // Every item is rewritten, and items turned off keep their old isAdjust.
                    // Example: items 1, 2, 3 with 2 enabled; SELECT 3 turns 2 off and 3 on with
                    // isAdjust = isSelect, returning true; SELECT 9 turns all off and returns
                    // false.
                    viewItems.forEach {
                        it.isEnabled = it.id == id
                        if (it.isEnabled) {
                            it.isAdjust = isSelect
                            isChanged = true
                        }
                    }
                }
                else -> {
                    // Every item with a matching id counts as a change, even when its data is
                    // null; with no match, false is returned.
                    viewItems.filter { it.id == id }.forEach { targetItem ->
                        when (status) {
                            SelectionStatus.LOADING -> {
                                targetItem.data?.isSelected = true
                            }
                            SelectionStatus.DOWNLOADED -> {
                                targetItem.data?.isHidden = true
                                targetItem.data?.isSelected = false
                            }
                            SelectionStatus.FAILED -> {
                                targetItem.data?.isHidden = false
                                targetItem.data?.isSelected = false
                            }
                            SelectionStatus.DESELECT -> {
                                targetItem.isEnabled = false
                            }
                            else -> {}
                        }
                        isChanged = true
                    }
                }
            }

            return isChanged
        }

    }

    /**
     * Always has type FILTER. Item ids come from item.item.id, isItemSelected is the choice flag,
     * and isSelected and isHidden carry download state.
     */
    class FilterSelection(
        packageView: StorePackageView,
        val viewItems: List<FilterViewItem>,
        storeCdnPrefix: String,
        itemCdnPrefix: String,
    ) : StoreSelectionItem(StoreItemType.FILTER, packageView.id) {
        /**
         * Same index rule as PackageSelection: null means the first item, and out of range gives
         * null.
         */
        override fun getItemId(index: Int?): Long? = viewItems.getOrNull(index ?: 0)?.item?.id

        override fun findSelected(): StoreSelectionItem? {
            return findSelectedId()?.let { this }
        }

        override fun indexOfItem(itemId: Long): Int {
            for ((index, item) in viewItems.withIndex()) {
                if (item.item.id == itemId) return index
            }
            return -1
        }

        /**
         * Clears only isItemSelected; the download flags isSelected and isHidden stay as they are.
         */
        override fun deselectAllItems(exceptId: Long?) {
            for (item in viewItems) {
                val itemId = item.item.id
                if (exceptId == null || itemId != exceptId) {
                    item.isItemSelected = false
                }
            }
        }

        fun findSelectedId(): Long? = viewItems.firstOrNull { it.isItemSelected }?.item?.id

        /**
         * Has no type parameter; GroupSelection calls it only for FILTER, the one type this class
         * is built with.
         */
        fun applyStatus(id: Long, status: SelectionStatus): Boolean {
            var isChanged = false

            when (status) {
                SelectionStatus.SELECT -> {
                    // Example: filters with ids 4 and 8 and SELECT 8 leave 4 off and 8 on,
                    // returning true; SELECT 5 turns both off and returns false.
                    viewItems.forEach {
                        it.isItemSelected = it.item.id == id
                        if (it.isItemSelected) isChanged = true
                    }
                }
                else -> {
                    // LOADING, DOWNLOADED and FAILED write the download flags, not isItemSelected;
                    // only SELECT and DESELECT change the choice.
                    viewItems.filter { it.item.id == id }.forEach { targetItem ->
                        when (status) {
                            SelectionStatus.LOADING -> {
                                targetItem.isSelected = true
                            }
                            SelectionStatus.DOWNLOADED -> {
                                targetItem.isHidden = true
                                targetItem.isSelected = false
                            }
                            SelectionStatus.FAILED -> {
                                targetItem.isHidden = false
                                targetItem.isSelected = false
                            }
                            SelectionStatus.DESELECT -> {
                                targetItem.isItemSelected = false
                            }
                            else -> {}
                        }
                        isChanged = true
                    }
                }
            }

            return isChanged
        }
    }


    /**
     * Always has type SOUND. isSelected is the choice, and entries that are SoundViewModel also
     * carry isPlay, which the methods below keep beside it; other entries have only isSelected.
     */
    class SoundSelection(
        packageView: StorePackageView,
        val viewItems: List<TimedSelectableItem>,
        storeCdnPrefix: String,
        val itemCdnPrefix: String,
    ) : StoreSelectionItem(StoreItemType.SOUND, packageView.id) {
        override fun getItemId(index: Int?): Long? = viewItems.getOrNull(index ?: 0)?.id

        override fun findSelected(): StoreSelectionItem? {
            return findSelectedId()?.let { this }
        }

        override fun indexOfItem(itemId: Long): Int {
            for ((index, item) in viewItems.withIndex()) {
                if (item.id == itemId) return index
            }
            return -1
        }

        /**
         * Non-sound entries only lose isSelected; SoundViewModel entries also stop playing.
         */
        override fun deselectAllItems(exceptId: Long?) {
            for (item in viewItems) {
                val itemId = item.id
                if (exceptId == null || itemId != exceptId) {
                    (item as? SoundViewModel)?.isPlay = false
                    item.isSelected = false
                }
            }
        }

        /**
         * Touches only the first entry, and only when it is a SoundViewModel; an empty list or
         * another first entry leaves everything unchanged.
         */
        fun setFirstSelected(isSelect: Boolean) {
            val targetItem = viewItems.firstOrNull() as? SoundViewModel
            targetItem?.isPlay = isSelect
        }

        fun findSelectedId(): Long? = viewItems.firstOrNull { it.isSelected }?.id

        /**
         * Gives false for an empty list or when the first entry is not a SoundViewModel.
         */
        fun isFirstSelected(): Boolean {
            val targetItem = viewItems.firstOrNull() as? SoundViewModel
            return targetItem?.isPlay ?: false
        }

        /**
         * isStartListener matters only for SELECT, where it decides whether isPlay follows the new
         * selection.
         */
        fun applyStatus(id: Long, status: SelectionStatus, isStartListener: Boolean): Boolean {
            var isChanged = false

            when (status) {
                // Matches on the entry's own id and clears both isSelected and isPlay.
                SelectionStatus.DESELECT -> {
                    viewItems.filter { it.id == id }.forEach {
                        it.isSelected = false
                        (it as? SoundViewModel)?.isPlay = false
                        isChanged = true
                    }
                }
                SelectionStatus.SELECT -> {
                    viewItems.forEach {
                        // With isStartListener true, each sound keeps its current isPlay and only
                        // isSelected moves. Example: sound 1 playing, SELECT 2: with true, 1 is
                        // unselected but still playing; with false, 1 stops and 2 plays.
                        it.isSelected = it.id == id
                        (it as? SoundViewModel)?.isPlay = if (isStartListener && it is SoundViewModel) it.isPlay else it.id == id
                        if (it.isSelected) isChanged = true
                    }
                }
                else -> {
                    // Load states reach only the sounds (SoundViewModel) and match on the sound's id,
                    // not on id, so other item kinds ignore LOADING, DOWNLOADED and FAILED.
                    viewItems.filterIsInstance<SoundViewModel>().filter { it.soundData.id == id }.forEach {
                        // Set before the dispatch, so any matching sound counts as a change
                        // whatever the status.
                        isChanged = true

                        when (status) {
                            SelectionStatus.LOADING -> {
                                it.setDownloading()
                            }
                            SelectionStatus.DOWNLOADED -> {
                                it.setReady()
                            }
                            SelectionStatus.FAILED -> {
                                it.setFailed()
                            }
                            else -> {}
                        }
                    }
                }
            }

            return isChanged
        }

    }

    /**
     * Always has type BRIDGE. Ids come from item.bridge.id, isSelected is the choice, and
     * isChecked and isFocused carry download state.
     */
    class BridgeSelection(
        packageView: StorePackageView,
        val viewItems: List<BridgeViewItem>,
        storeCdnPrefix: String,
        val itemCdnPrefix: String,
    ) : StoreSelectionItem(StoreItemType.BRIDGE, packageView.id) {
        override fun getItemId(index: Int?): Long? = viewItems.getOrNull(index ?: 0)?.bridge?.id

        override fun findSelected(): StoreSelectionItem? {
            return findSelectedId()?.let { this }
        }

        override fun indexOfItem(itemId: Long): Int {
            for ((index, item) in viewItems.withIndex()) {
                if (item.bridge.id == itemId) return index
            }
            return -1
        }

        override fun deselectAllItems(exceptId: Long?) {
            for (item in viewItems) {
                val itemId = item.bridge.id
                if (exceptId == null || itemId != exceptId) {
                    item.isSelected = false
                }
            }
        }

        /**
         * Only the first selected bridge is reported.
         */
        fun findSelectedId(): Long? = viewItems.firstOrNull { it.isSelected }?.bridge?.id

        fun applyStatus(id: Long, status: SelectionStatus): Boolean {
            var isChanged = false

            when (status) {
                SelectionStatus.DESELECT -> {
                    // Clears only isSelected; isChecked and isFocused are left unchanged.
                    viewItems.filter { it.bridge.id == id }.forEach {
                        it.isSelected = false
                        isChanged = true
                    }
                }
                SelectionStatus.SELECT -> {
                    viewItems.forEach {
                        it.isSelected = it.bridge.id == id
                        if (it.isSelected) isChanged = true
                    }
                }
                else -> {
                    // LOADING sets isChecked, DOWNLOADED sets isFocused and clears isChecked, and
                    // FAILED clears both; each branch marks the change itself.
                    viewItems.filter { it.bridge.id == id }.forEach {
                        when (status) {
                            SelectionStatus.LOADING -> {
                                it.isChecked = true
                                isChanged = true
                            }
                            SelectionStatus.DOWNLOADED -> {
                                it.isFocused = true
                                it.isChecked = false
                                isChanged = true
                            }
                            SelectionStatus.FAILED -> {
                                it.isFocused = false
                                it.isChecked = false
                                isChanged = true
                            }
                            else -> {}
                        }
                    }
                }
            }
            return isChanged
        }

    }

    /**
     * Carries an explicit item id without view items; its base id is -1, so getId returns -1 while
     * getItemId returns itemId for any index.
     */
    class ItemSelection(
        type: StoreItemType,
        val itemId: Long
    ) : StoreSelectionItem(type, -1) {
        override fun getItemId(index: Int?): Long? = itemId
    }

    /**
     * Holds child selections and chooses among them by type; children whose class doesn't match
     * that type are skipped.
     */
    class GroupSelection(
        type: StoreItemType,
        id: Long,
        val items: List<StoreSelectionItem>
    ) : StoreSelectionItem(type, id) {
        fun isNotEmpty(): Boolean = items.isNotEmpty()

        fun isEmpty(): Boolean = items.isEmpty()

        /**
         * EFFECT, STICKER and TEXT go to PackageSelection children, and FILTER, SOUND and BRIDGE
         * go to their own classes; any other type does nothing.
         */
        override fun deselectAllItems(exceptId: Long?) {
            when (type) {
                StoreItemType.EFFECT, StoreItemType.STICKER, StoreItemType.TEXT -> {
                    items.filterIsInstance<PackageSelection>().forEach {
                        it.deselectAllItems(exceptId)
                    }
                }
                StoreItemType.FILTER -> {
                    items.filterIsInstance<FilterSelection>().forEach {
                        it.deselectAllItems(exceptId)
                    }
                }
                StoreItemType.SOUND -> {
                    items.filterIsInstance<SoundSelection>().forEach {
                        it.deselectAllItems(exceptId)
                    }
                }
                StoreItemType.BRIDGE -> {
                    items.filterIsInstance<BridgeSelection>().forEach {
                        it.deselectAllItems(exceptId)
                    }
                }
                else -> {}
            }
        }

        /**
         * The type parameter shadows the group's own type, so routing follows the caller's type.
         * Every matching child is visited without stopping early, so a SELECT also clears the
         * items of the other children. Returns true if any child changed.
         */
        fun applyStatus(type: StoreItemType, id: Long, status: SelectionStatus, isSelect: Boolean, isStartListener: Boolean): Boolean {
            var isChanged = false

            when (type) {
                StoreItemType.EFFECT, StoreItemType.STICKER, StoreItemType.TEXT -> {
                    items.filterIsInstance<PackageSelection>().forEach {
                        // Passing type on lets each package reject a call meant for another kind,
                        // such as a TEXT package when type is STICKER.
                        if(it.applyStatusToItems(type, id, status, isSelect)) {
                            isChanged = true
                        }
                    }
                }
                StoreItemType.FILTER -> {
                    items.filterIsInstance<FilterSelection>().forEach {
                        if (it.applyStatus(id, status)) {
                            isChanged = true
                        }
                    }
                }
                StoreItemType.SOUND -> {
                    items.filterIsInstance<SoundSelection>().forEach {
                        if (it.applyStatus(id, status, isStartListener)) {
                            isChanged = true
                        }
                    }
                }
                StoreItemType.BRIDGE -> {
                    items.filterIsInstance<BridgeSelection>().forEach {
                        if (it.applyStatus(id, status)) {
                            isChanged = true
                        }
                    }
                }
                else -> {}
            }
            return isChanged
        }

        companion object {
            /**
             * One shared instance with no items, so applyStatus returns false and deselectAllItems
             * does nothing. Its base fields isFavorite, timestamp and selectedId can still be
             * changed, and every caller of getEmpty sees that change.
             */
            private val EMPTY = GroupSelection(StoreItemType.EFFECT, -1, listOf())

            fun getEmpty() = EMPTY
        }
    }
}
