/*
 * A full-screen activity that hosts a single EpidemicAccountSettingFragment in its container.
 * onCreate reuses a fragment the manager restored under its tag, or else creates one with an empty
 * list and false. It sets the fragment's close listener to finish the activity and adds the
 * fragment only when it is not already added. Back presses go first to the child when it
 * implements BackPressHandler. Opening and finishing each play a slide animation.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import unnamed.ActivityEpidemicAccountSettingBinding
import unnamed.BackPressHandler
import unnamed.FullscreenActivity

/**
 * 전염병 계정 설정 Activity
 */

class EpidemicAccountSettingActivity : FullscreenActivity() {

    /**
     * Set to null in onDestroy. After that, viewBinding throws because of the !! in its getter.
     */
    private var binding: ActivityEpidemicAccountSettingBinding? = null
    private var child: Fragment? = null

    private val viewBinding: ActivityEpidemicAccountSettingBinding
        get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEpidemicAccountSettingBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
        installInsetsListener(window)

        // After recreation the manager has already restored the fragment under this tag, so
        // looking it up avoids adding a second copy. The close listener is set again on every
        // onCreate, because a restored instance would not have it.
        val fragment = (supportFragmentManager.findFragmentByTag("EpidemicAccountSettingFragment") as? EpidemicAccountSettingFragment)
            ?: EpidemicAccountSettingFragment.newInstance(ArrayList(), false)
        fragment.setOnCloseListener {
            finish()
        }

        child = fragment
        // A restored fragment is already added, so the transaction is skipped for it. Making it
        // the primary navigation fragment lets back-stack pops reach its child manager.
        child?.takeIf { !it.isAdded }?.let {
            supportFragmentManager.beginTransaction()
                .add(viewBinding.container.id, it, "EpidemicAccountSettingFragment")
                .setPrimaryNavigationFragment(it)
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the system bars are hidden again after returning from another
        // screen.
        hideSystemBars(window)
    }

    /**
     * If the child's onBackPressed returns false, the press is treated as consumed and the default
     * handling is skipped. A return of true, or a child that is not a BackPressHandler, falls
     * through to the default.
     */
    public override fun onBackPressed() {
        (child as? BackPressHandler)?.let { handler ->
            if (!handler.onBackPressed()) {
                return
            }
        }

        super.onBackPressed()
    }

    public override fun finish() {
        super.finish()
        // This runs after super.finish(). The 0 means the revealed screen gets no enter animation,
        // while this one slides out to the right.
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

}
