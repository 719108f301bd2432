/*
 * Feeds a ViewPager2 with one TemplateFragment per entry of templateData.data, passing each its
 * position and the interactive flag.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.quavetia.stuckyi.presentation.editor.template.TemplateViewData

class TemplatePagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private val interactive: Boolean
) : FragmentStateAdapter(fm, lifecycle) {
    var templateData: TemplateViewData? = null
        set(value) {
            // Any new value, null included, redraws every page.
            field = value
            notifyDataSetChanged()
        }

    /**
     * The non-null assertion holds because getItemCount is 0 while templateData is null, so no
     * fragment is requested then.
     */
    override fun createFragment(position: Int): Fragment =
        templateData.let {
            TemplateFragment.newInstance(it!!.data[position], position, interactive)
        }

    override fun getItemCount(): Int = templateData?.data?.size ?: 0
}
