/*
 * Shows one page per TextFilterScope value, each a TextFontFragment created for its page position.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.quavetia.stuckyi.presentation.editor.text.data.TextFilterScope

class TextTabPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment = TextFontFragment.newInstance(position)

    override fun getItemCount(): Int = TextFilterScope.values().size
}
