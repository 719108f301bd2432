/*
 * Supplies one page per entry in packs. Each page is a DecorationItemListFragment built only from
 * its position and decoType, never from the pack object.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
class PackPagerAdapter(
    context: Context,
    fm: FragmentManager,
    var packs: List<SelectableItem>,
    private val decoType: Int
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = packs.size

    override fun getItem(position: Int): Fragment {
        return DecorationItemListFragment.newInstance(position, decoType)
    }
}
