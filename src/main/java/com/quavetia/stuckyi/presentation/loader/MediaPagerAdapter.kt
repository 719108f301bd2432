package com.quavetia.stuckyi.presentation.loader

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.bridge.BridgeChooserFragment
import unnamed.MediaTab
import unnamed.MediaTabType
import unnamed.VideoLoaderFragment as ReplaceVideoLoaderFragment
import unnamed.MediaListFragment as ReplaceMediaListFragment

/**
 * Without tabs there is one page per FilterType2 value, mapped through fromIndex. minDuration reaches only
 * ReplaceMediaListFragment.
 */
class MediaPagerAdapter(
        context: Context,
        fm: FragmentManager,
        private val mediaLoaderMode: MediaLoaderMode,
        private val paddingBottom: Int = 0,
        private val minDuration: Long = 0L
) :
        // 1: only the current page is resumed
        FragmentStatePagerAdapter(fm, 1) {

    override fun getCount(): Int {
        if (tabs.isNotEmpty()) return tabs.size
        return MediaPickerViewModel.FilterType2.values().size
    }

    override fun getItem(position: Int): Fragment {
        // A picker with tabs pages them; the pickers without tabs page the filters.
        if (tabs.isNotEmpty()) {
            return when (tabs[position].type) {
                MediaTabType.VIDEO -> WidgetSolver.newInstance(mediaLoaderMode, position)
                MediaTabType.REPLACE_VIDEO -> ReplaceVideoLoaderFragment.create(mediaLoaderMode, position)
                MediaTabType.BRIDGE -> BridgeChooserFragment.newInstance(mediaLoaderMode, position)
            }
        }
        val type: MediaPickerViewModel.FilterType2 = MediaPickerViewModel.FilterType2.of(position)
        return if (mediaLoaderMode.isReplaceable) {
            ReplaceMediaListFragment.newInstance(type, paddingBottom, minDuration, mediaLoaderMode)
        } else {
            MediaListFragment.create(type, paddingBottom, mediaLoaderMode)
        }
    }

    /** The picker's tabs in page order, set by the loader screen that owns the pager. */
    var tabs: List<MediaTab> = emptyList()
}
