/*
 * Keeps the selected bridge category ids in memory and mirrors them to BridgeCategoryPreferences.
 * Dagger injects bridgePerfs before calling loadSelectedIds, so the saved ids are read at
 * injection time.
 */
package com.quavetia.stuckyi.presentation.bridge

import javax.inject.Inject

/**
 * Store for selected bridge categories info
 */
class BridgeSelectionStore @Inject constructor() {

    var selectedIds: List<Int> = ArrayList()
        private set

    @Inject
    fun loadSelectedIds() {
        selectedIds = bridgePerfs.loadCategoryIds()
    }

    fun saveSelectedIds(ids: List<Int>) {
        selectedIds = ids
        bridgePerfs.saveCategoryIds(selectedIds)
    }

    @Inject
    lateinit var bridgePerfs: BridgeCategoryPreferences
}
