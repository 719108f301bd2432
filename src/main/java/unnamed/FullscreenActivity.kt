/*
 * Base activity for injected screens. It offers fragment-transaction helpers, activity launches
 * that reuse an existing instance in the task, and immersive mode. hideSystemBars hides the status
 * and navigation bars through WindowInsetsController on API 30 and above, and through legacy
 * systemUiVisibility flags below that. installInsetsListener reapplies it whenever insets or
 * system UI visibility change, so bars that reappear are hidden again.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.common.component.util.ComponentUtil
import dagger.android.support.DaggerAppCompatActivity

open class FullscreenActivity : DaggerAppCompatActivity() {

    fun addFragment(
        container: Int,
        tag: String,
        fragmentSupplier: () -> Fragment
    ) {
        // The supplier runs on every call and add does not replace anything, so repeating a tag
        // stacks another fragment.
        val fragment = fragmentSupplier()
        // commit is asynchronous and throws IllegalStateException if called after the activity's
        // state has been saved.
        supportFragmentManager.beginTransaction()
            .add(container, fragment, tag)
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }

    fun showFragment(
        containerId: Int,
        tag: String,
        fragmentSupplier: () -> Fragment
    ) {
        ComponentUtil.showFragment(this.supportFragmentManager, containerId, tag, fragmentSupplier)
    }

    fun showFragmentWithOptions(
        containerId: Int,
        tag: String,
        addToBackStack: Boolean,
        useCrossFadeAnimations: Boolean,
        fragmentSupplier: () -> Fragment
    ) {
        ComponentUtil.showFragmentWithOptions(
            this.supportFragmentManager, containerId, tag,
            fragmentSupplier, addToBackStack, useCrossFadeAnimations
        )
    }

    /**
     * Both launch helpers start from the passed activity, not this one. With CLEAR_TOP alone, an
     * existing target is recreated after the activities above it finish.
     */
    fun <T> startActivityClearTop(activity: Activity, cls: Class<T>) {
        activity.startActivity(
            Intent(activity, cls)
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
        )
    }

    fun <T> startActivitySingleTop(activity: Activity, cls: Class<T>, extras: Bundle? = null) {
        activity.startActivity(
            Intent(activity, cls)
                .apply {
                    extras?.let { putExtras(extras) }
                    // Adding SINGLE_TOP lets an existing target instance receive the intent in
                    // onNewIntent instead of being recreated.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
        )
    }

    fun hideSystemBars(window: Window?) {
        window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                // Swiping shows the bars temporarily, and they then hide again.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsets.Type.systemBars())
            }
        } else {
            // Immersive sticky fullscreen for older releases
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                // The LAYOUT flags lay content out as if the bars were absent, so the layout does
                // not jump when they appear.
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    fun installInsetsListener(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This replaces any listener already set on the decor view, and it returns the insets
            // unchanged so normal dispatch continues.
            window.decorView.setOnApplyWindowInsetsListener { _, insets ->
                hideSystemBars(window)
                insets
            }
        } else {
            window.decorView.setOnSystemUiVisibilityChangeListener {
                hideSystemBars(window)
            }
        }
    }
}
