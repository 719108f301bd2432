package com.quavetia.stuckyi.presentation.bridge

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import unnamed.BridgeListFragment

/**
 * Pager adapter showing one bridge list page per [BridgePack].
 *
 */
class BridgePagerAdapter(context: Context, fm: FragmentManager, private val mode: MediaLoaderMode)
    // behavior 1: only the current fragment is resumed
    : FragmentStatePagerAdapter(fm, 1) {
    private var items: List<BridgePack> = emptyList()

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Each page gets only its position and the mode, never its BridgePack.
     */
    override fun getItem(position: Int): Fragment {
        return BridgeListFragment.newInstance(position, mode)
    }

    fun setItems(newBridgeList: List<BridgePack>) {
        // notifyDataSetChanged() runs only when the count changes. A same-size list replaces items
        // without it.
        if (newBridgeList.size != items.size) {
            items = newBridgeList
            notifyDataSetChanged()
        }
        items = newBridgeList
    }
}
