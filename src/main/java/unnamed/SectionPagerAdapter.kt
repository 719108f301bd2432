/*
 * Feeds a ViewPager2 one page per tab item, building a sound picker page from each item's type.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class SectionPagerAdapter(parentFragment: Fragment, private val sections: List<TabItem>) :
    FragmentStateAdapter(parentFragment) {

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Indexes sections directly, so position must be below getItemCount.
     */
    override fun createFragment(position: Int): Fragment {
        return when (sections[position].type) {
            // Sections without a type get an empty placeholder page
            0 -> Fragment()
            else -> SoundPickerTabFragment.newInstance(sections[position].type)
        }
    }
}
