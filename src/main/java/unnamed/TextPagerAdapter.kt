/*
 * Supplies one page fragment per TextMenuItem, chosen by the item's subtype. The keyboard page
 * gets the TTS flag and forbidden word, template pages get their menu id, the text category value
 * and their category id, and store items get an empty Fragment.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem

/**
 * Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page in view reaches the
 * resumed state.
 */
class TextPagerAdapter(context: Context, fm: FragmentManager, private var items: List<TextMenuItem>, private val isFromTtsTab: Boolean, private val forbiddenWord: String?) : FragmentStatePagerAdapter(fm, 1) {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(i: Int): Fragment {
        return when (val item = items[i]) {
            is TextMenuItem.KeyboardMenuItem -> TextKeyboardFragment.newInstance(isFromTtsTab, forbiddenWord)
            is TextMenuItem.TemplateMenuItem -> DecorationItemListFragment.newInstance(item.menuId, EffectCategory.TEXT.value, item.categoryId)
            is TextMenuItem.FontMenuItem -> DecorationTextFragment.create()
            is TextMenuItem.StyleMenuItem -> TextStyleFragment.newInstance()
            is TextMenuItem.StoreMenuItem -> Fragment()
        }
    }
}
