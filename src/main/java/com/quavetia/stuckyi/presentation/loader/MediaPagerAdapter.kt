package com.quavetia.stuckyi.presentation.loader

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import unnamed.MediaTab
import unnamed.MediaListFragment as ReplaceMediaListFragment

/**
 * There is one page per FilterType2 value, mapped through fromIndex. minDuration reaches only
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
        return MediaPickerViewModel.FilterType2.values().size
    }

    override fun getItem(position: Int): Fragment {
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
