/*
 * Injectable fragment that implements the keyboard height listener with an empty handler and adds
 * nothing to onDestroyView; create() only constructs it.
 */
package unnamed

import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import dagger.android.support.DaggerFragment

class ViewCacheFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    override fun onKeyboardHeightChanged(height: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): ViewCacheFragment = ViewCacheFragment()
    }
}
