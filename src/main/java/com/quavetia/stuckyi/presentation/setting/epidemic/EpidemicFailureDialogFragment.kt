/*
 * Shows a full-screen dialog that cannot be cancelled and hosts an EpidemicAccountSettingFragment
 * for the failed channels, with the system bars kept hidden. Callers create it with newInstance
 * and call setParams before it is shown, because onViewCreated reads params to build the child.
 * onViewCreated stores the child in listFragment, which the back-key listener casts to
 * BackPressHandler. When the child closes, the dialog dismisses itself and then runs
 * Params.onDismiss.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.fendezo.vitacn.R
import unnamed.BackPressHandler
import unnamed.BaseDialogFragment
import unnamed.EpidemicDialogBinding

class EpidemicFailureDialogFragment : BaseDialogFragment() {
    private var binding: EpidemicDialogBinding? = null
    private var listFragment: Fragment? = null
    /**
     * Held only in memory. If the fragment is recreated without a new setParams call, this is
     * null, so the child gets an empty channel list, export false and no dismiss callback.
     */
    private var params: Params? = null

    fun setParams(params: Params) {
        this.params = params
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Only ACTION_UP of the back key is checked, so ACTION_DOWN and all other keys return
        // false.
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // If the child reports that it did not handle back, returning true consumes the
                // key.
                if (!(listFragment as BackPressHandler).onBackPressed()) {
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = EpidemicDialogBinding.inflate(inflater, container, false)

        dialog?.window?.apply {
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                dimAmount = 0f
            }
            // Replaces the window animation from the style set in newInstance with the slide
            // animation.
            attributes.windowAnimations = R.style.SlideBottomDialogAnimation_200
            setupWindowInsets(this)
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so it is not kept between onDestroyView and a later onCreateView.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars(dialog?.window)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragmentManager = childFragmentManager
        val tag = EpidemicAccountSettingFragment::class.java.simpleName
        // 태그로 기존 프래그먼트를 찾고, 없으면 새로 추가
        var fragment: Fragment? = fragmentManager.findFragmentByTag(tag) as? EpidemicAccountSettingFragment
        (fragment as? EpidemicAccountSettingFragment)?.setOnCloseListener {
            this@EpidemicFailureDialogFragment.dismissAllowingStateLoss()
            // Dismissal comes first and the caller's callback runs after it.
            this@EpidemicFailureDialogFragment.params?.onDismiss?.invoke()
        }
        if (fragment == null) {
            val created = EpidemicAccountSettingFragment.newInstance(ArrayList(params?.failedChannels.orEmpty()), params?.isAvailableExport ?: false)
                .apply {
                    setOnCloseListener {
                        this@EpidemicFailureDialogFragment.dismissAllowingStateLoss()
                        this@EpidemicFailureDialogFragment.params?.onDismiss?.invoke()
                    }
                }
            fragment = created
            // commitNow attaches the child synchronously, so listFragment refers to an added
            // fragment before any back key arrives.
            fragmentManager.beginTransaction()
                .replace(R.id.fragment_layout, created, tag)
                .show(created)
                .commitNow()
        }
        listFragment = fragment
    }

    /**
     * 윈도우 인셋 설정
     */
    private fun setupWindowInsets(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the bars are hidden again each time insets are dispatched. The
            // insets are passed on unchanged.
            window.decorView.setOnApplyWindowInsetsListener { _, insets ->
                hideSystemBars(window)
                insets
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.setOnSystemUiVisibilityChangeListener {
                hideSystemBars(window)
            }
        }
    }

    /**
     * 시스템 바 숨김 (완전 전체화면)
     */
    private fun hideSystemBars(window: Window?) {
        if (window == null) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                // A swipe shows the bars only briefly, and then they hide again.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsets.Type.systemBars())
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        }
    }

    data class Params(
        val failedChannels: List<EpidemicChannel>,
        val isAvailableExport: Boolean,
        val onDismiss: (() -> Unit)? = null,
    )

    companion object {
        fun newInstance(): EpidemicFailureDialogFragment = EpidemicFailureDialogFragment().apply {
            // The style is set before the dialog is created, so onCreateDialog builds the dialog
            // with this theme.
            setStyle(STYLE_NO_TITLE, R.style.FadeDialogAnimation_200)
        }
    }
}
