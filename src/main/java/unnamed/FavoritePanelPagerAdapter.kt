/*
 * Supplies ViewPager2 with one page per favorite menu item, each a StoreItemFragment built from
 * that item's type.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class FavoritePanelPagerAdapter(
    parentFragment: Fragment,
    private val items: List<FavoritePanelViewModel.FavoriteMenuItem>
) : FragmentStateAdapter(parentFragment) {

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        return StoreItemFragment.create(items[position].type)
    }
}
