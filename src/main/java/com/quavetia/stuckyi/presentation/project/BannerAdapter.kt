/*
 * Feeds a ViewPager2 with one BannerPageFragment per banner, giving each page its position and the
 * shared result launcher; assigning a new banner list refreshes every page.
 */
package com.quavetia.stuckyi.presentation.project

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.quavetia.stuckyi.data.local.model.Banner

class BannerAdapter(fragment: Fragment, private val resultLauncher: ActivityResultLauncher<Intent>) : FragmentStateAdapter(fragment) {

    var banners: List<Banner> = listOf()
        set(value) {
            field = value
            // Every page is refreshed because no diff is computed between the old and new lists.
            notifyDataSetChanged()
        }

    override fun createFragment(position: Int): Fragment {
        return BannerPageFragment.newInstance(position, resultLauncher)
    }

    override fun getItemCount(): Int {
        return banners.size
    }
}
