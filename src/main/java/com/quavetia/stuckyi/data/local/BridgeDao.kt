/*
 * Declares storage for bridge categories, views, infos and history, read as Flowable streams or
 * one-shot Singles and written with plain insert, delete and clear calls. replaceBridgeContents
 * refreshes the category and view tables together from two lists.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.local.model.BridgeHistory
import com.quavetia.stuckyi.data.local.model.BridgeInfo
import io.reactivex.Flowable
import io.reactivex.Single

interface BridgeDao {
    fun replaceBridgeContents(bridgeCategoryList: List<BridgeCategory>, bridgeViewList: List<BridgeView>) {
        // Both tables are emptied before either list is inserted, so empty lists leave both empty.
        // Bridge infos and history are not touched.
        clearBridgeCategories()
        clearBridgeViews()
        insertBridgeCategories(bridgeCategoryList)
        insertBridgeViews(bridgeViewList)
    }

    fun observeBridgeCategories(): Flowable<List<BridgeCategory>>

    fun getBridgeCategories(): Single<List<BridgeCategory>>

    fun insertBridgeCategories(bridgeCategories: List<BridgeCategory>)

    fun clearBridgeCategories()

    fun observeBridgeInfos(): Flowable<List<BridgeInfo>>

    fun getBridgeInfo(id: Long): Single<BridgeInfo>

    fun insertBridgeInfo(bridgeInfo: BridgeInfo)

    fun observeBridgeViews(): Flowable<List<BridgeView>>

    fun getBridgeView(id: Long): Single<BridgeView>

    fun insertBridgeViews(bridgeViews: List<BridgeView>)

    fun clearBridgeViews()

    fun observeBridgeHistory(): Flowable<List<BridgeHistory>>

    fun insertBridgeHistory(bridgeHistory: BridgeHistory)

    fun deleteBridgeHistory(id: Long)

    fun deleteBridgeHistoryById(id: Long)

    fun clearBridgeHistory()
}
