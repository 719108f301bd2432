/*
 * Root of the beauty and makeup data that BeautyManager loads and caches.
 */
package com.fendezo.common.beauty.domain.model

class BeautyOverview {

    var beautyData = BeautyData()

    var makeupData = MakeupData()

    /**
     * Empty means all three item lists are empty.
     */
    fun isEmpty(): Boolean =
        beautyData.isEmpty() && makeupData.isEmpty()


    companion object {

        // Shared empty overview used as the fallback value when a load fails.
        val instance: BeautyOverview = BeautyOverview()
    }
}
