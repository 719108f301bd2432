package com.quavetia.stuckyi.presentation.bridge

/**
 * Store for selected bridge categories info
 */
class BridgeSelectionStore {

    var selectedIds: List<Int> = ArrayList()
        private set

    fun loadSelectedIds() {
        selectedIds = bridgePerfs.loadCategoryIds()
    }

    fun saveSelectedIds(ids: List<Int>) {
        selectedIds = ids
        bridgePerfs.saveCategoryIds(selectedIds)
    }

    /**
     * Must be assigned before loadSelectedIds or saveSelectedIds, or they throw.
     */
    lateinit var bridgePerfs: BridgeCategoryPreferences
}
