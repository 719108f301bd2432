package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.local.model.BridgeHistory
import com.quavetia.stuckyi.data.local.model.BridgeInfo
import unnamed.lh5
import unnamed.wh5

interface BridgeDao {
    /**
     * Categories and views are cleared together before either insert, so both sets are replaced as
     * a pair. Empty lists empty both tables.
     */
    fun replaceBridgeContents(bridgeCategoryList: List<BridgeCategory>, bridgeViewList: List<BridgeView>) {
        clearBridgeCategories()
        clearBridgeViews()
        insertBridgeCategories(bridgeCategoryList)
        insertBridgeViews(bridgeViewList)
    }

    fun observeBridgeCategories(): lh5<List<BridgeCategory>>

    fun getBridgeCategories(): wh5<List<BridgeCategory>>

    fun insertBridgeCategories(bridgeCategories: List<BridgeCategory>)

    fun clearBridgeCategories()

    fun observeBridgeInfos(): lh5<List<BridgeInfo>>

    fun getBridgeInfo(id: Long): wh5<BridgeInfo>

    fun insertBridgeInfo(bridgeInfo: BridgeInfo)

    fun observeBridgeViews(): lh5<List<BridgeView>>

    fun getBridgeView(id: Long): wh5<BridgeView>

    fun insertBridgeViews(bridgeViews: List<BridgeView>)

    fun clearBridgeViews()

    fun observeBridgeHistory(): lh5<List<BridgeHistory>>

    fun insertBridgeHistory(bridgeHistory: BridgeHistory)

    fun deleteBridgeHistory(id: Long)
}
