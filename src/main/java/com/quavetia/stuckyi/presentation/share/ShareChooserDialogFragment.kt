/*
 * Shows a bottom sheet of share targets inside a transparent full-screen dialog. newInstance
 * stores a ShareTargetInfo in the arguments. onActivityCreated reads it back and fills the
 * horizontal list with the apps for its share type that are enabled on the device. It then wires
 * item clicks and outside touches and slides the layer up. An item click, a touch outside and the
 * back key all go through animateLayer(DOWN), which slides the layer out and dismisses the dialog
 * only when that animation ends. Subscriptions live in one CompositeDisposable that is cleared
 * with the view.
 */
package com.quavetia.stuckyi.presentation.share

import android.app.Dialog
import io.reactivex.android.schedulers.AndroidSchedulers
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.share_layer_layout.*
import io.reactivex.disposables.CompositeDisposable
import unnamed.BaseDialogFragment
import unnamed.DeviceDetails
import unnamed.ListViewClickEvent
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.touches
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ShareChooserDialogFragment : BaseDialogFragment() {
    /**
     * Read from the arguments in onActivityCreated and null until then; if the argument is missing
     * it stays null and the list stays empty.
     */
    private var shareTargetInfo: ShareTargetInfo? = null
    private var shareAdapter: ShareTargetAdapter? = null
    /**
     * Holds the item-click and outside-touch subscriptions; cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    /**
     * Resolved from the host activity (see ShareModule2) and used here only to post the copy-link
     * toast.
     */
    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel

    /**
     * Slides the share layer in from below (UP) or out to below (DOWN) over 300 ms, while the
     * outside view fades in or out alongside it. A call made while a previous slide is still
     * running is ignored, so repeated taps or back presses cannot start a second slide-out.
     */
    private fun animateLayer(direction: Direction) {
        // A view with no animation yet gives null here and passes, and so does one whose animation
        // has ended.
        if (share_layer.animation?.hasEnded() == false) {
            return
        }
        // Y offsets are fractions of the layer's own height: UP moves from 1 (a full height below
        // its place) to 0, DOWN from 0 to 1.
        val animation = if (direction == Direction.UP) {
            TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f
            )
        } else {
            TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f
            )
        }
        // The layer must be visible before the slide starts, or the UP slide would run on a hidden
        // view.
        share_layer.show()
        val animationSet = AnimationSet(true).apply {
            addAnimation(animation)
            // Set on the set, the duration applies to the translate animation inside it.
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                    if (direction == Direction.UP) {
                        // Reset to transparent first so the fade-in starts from 0 even if an
                        // earlier fade left it opaque.
                        outside_touch_detection_view.alpha = 0f
                        outside_touch_detection_view.animate().alpha(1f).setDuration(300).start()
                    } else {
                        outside_touch_detection_view.animate().alpha(0f).setDuration(300).start()
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    if (direction == Direction.UP) {
                        share_layer.show()
                    } else {
                        share_layer.setGone()
                        // Dismissal waits for the slide-out to finish, so the layer is seen
                        // leaving before the dialog closes.
                        dismiss()
                    }
                }
            })
        }
        share_layer.startAnimation(animationSet)
    }

    /**
     * Builds the ordered list of targets for a share type, then drops any app not enabled on the
     * device. For example, TEMPLATE_SHARE_CHINA starts with four entries; if only one of WECHAT
     * and QQ is enabled, three remain. This needs the fragment attached, and every entry other
     * than ETC and COPY_LINK must carry a package name, since both are force-unwrapped.
     */
    private fun getShareTargets(shareType: ShareType): MutableList<ShareApp> {
        val shareTargetList = mutableListOf<ShareApp>()
        when (shareType) {
            ShareType.EXPORT_SHARE_GLOBAL -> {
                shareTargetList.add(ShareApp.Y_TUBE)
                shareTargetList.add(ShareApp.FACEBOOK)
                shareTargetList.add(ShareApp.INSTAGRAM)
                shareTargetList.add(ShareApp.TIKTOK)
                shareTargetList.add(ShareApp.TWITTER)
                shareTargetList.add(ShareApp.LINE)
                shareTargetList.add(ShareApp.KAKAO)
                shareTargetList.add(ShareApp.WHATSAPP)
                shareTargetList.add(ShareApp.WECHAT)
                shareTargetList.add(ShareApp.ETC)
            }
            ShareType.EXPORT_SHARE_CHINA -> {
                shareTargetList.add(ShareApp.TIKTOK)
                shareTargetList.add(ShareApp.KWAI)
                shareTargetList.add(ShareApp.WECHAT)
                shareTargetList.add(ShareApp.QQ)
                shareTargetList.add(ShareApp.ETC)
            }
            ShareType.TEMPLATE_SHARE_GLOBAL -> {
                shareTargetList.add(ShareApp.LINE)
                shareTargetList.add(ShareApp.KAKAO)
                shareTargetList.add(ShareApp.WHATSAPP)
                shareTargetList.add(ShareApp.FACEBOOK_MSG)
                shareTargetList.add(ShareApp.WECHAT)
                shareTargetList.add(ShareApp.SNAPCHAT)
                shareTargetList.add(ShareApp.TELEGRAM)
                shareTargetList.add(ShareApp.QQ)
                shareTargetList.add(ShareApp.COPY_LINK)
                shareTargetList.add(ShareApp.ETC)
            }
            ShareType.TEMPLATE_SHARE_CHINA -> {
                shareTargetList.add(ShareApp.WECHAT)
                shareTargetList.add(ShareApp.QQ)
                shareTargetList.add(ShareApp.COPY_LINK)
                shareTargetList.add(ShareApp.ETC)
            }
        }

        // Only offer apps that are available on the device; "etc" and copy-link are always shown
        return shareTargetList.filter {
            if (it == ShareApp.ETC || it == ShareApp.COPY_LINK) {
                true
            } else {
                DeviceDetails.isPackageEnabled(context!!, it.packageName!!)
            }
        }.toMutableList()
    }

    /**
     * Shares to the tapped target, then starts the slide-out that dismisses the dialog.
     */
    private fun onShareItemClicked(shareItemSelectEvent: ListViewClickEvent) {
        // NO_POSITION (-1) comes back when the holder is no longer bound to the adapter, for
        // example during an update, so the tap is dropped.
        val targetPosition = shareItemSelectEvent.viewHolder.bindingAdapterPosition
        if (targetPosition < 0) {
            return
        }

        val shareTargetInfo = shareTargetInfo ?: return
        // A missing share payload also drops the tap, before any share is attempted.
        shareTargetInfo.shareTarget ?: return
        val shareAdapter = shareAdapter ?: return
        val items = shareAdapter.items ?: return
        val shareTarget = items[targetPosition] ?: return
        shareTarget.share(activity!!, this.shareTargetInfo!!, shareTarget.packageName)
        animateLayer(Direction.DOWN)

        // getString still has an attached fragment here because dismissal only comes when the 300
        // ms slide-out ends.
        if (shareTarget == ShareApp.COPY_LINK) {
            templateEditViewModel.toastSubject.onNext(
                TemplateToastDisplay(
                    desc = getString(R.string.template_link_copy_desc)
                )
            )
        }
    }

    /**
     * Slides out only while the layer is shown; a touch on a hidden or gone layer does nothing.
     */
    private fun onOutsideTouch(motionEvent: MotionEvent) {
        if ((share_layer as RoundedConstraintLayout).visibility == View.VISIBLE) {
            animateLayer(Direction.DOWN)
        }
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Sets everything up once the view exists; the subscriptions made here are tied to the view
     * and cleared in onDestroyView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        shareTargetInfo = arguments?.getParcelable("shareTargetInfo")

        // The description view is shown only when a custom message is given.
        shareTargetInfo?.customShareMessage?.let {
            share_layer_description_view.show()
            share_layer_description_view.text = it
        }

        share_recycler_view.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        shareAdapter = ShareTargetAdapter().apply {
            share_recycler_view.adapter = this
        }
        // The spacing values are 14 dp and 22 dp, converted to whole pixels for this display.
        share_recycler_view.addItemDecoration(
            EdgeSpacingDecoration(
                14.dpToPxFloat(context!!).toInt(),
                22.dpToPxFloat(context!!).toInt()
            )
        )
        shareTargetInfo?.also {
            shareAdapter?.setItems(getShareTargets(it.shareLayerType))
        }

        // Clicks are handled on the main thread because the handler touches views and starts
        // animations.
        shareAdapter!!.selectionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::onShareItemClicked)
            .subscribe()
            .addTo(disposables)

        // Only a touch-down while the layer is visible counts as an outside touch
        outside_touch_detection_view.touches {
            // Touches that pass are then throttled to the first in each 300 ms, the same length as
            // one slide.
            if (it.action == MotionEvent.ACTION_DOWN &&
                share_layer.visibility == View.VISIBLE
            ) {
                // Returning true both consumes the touch and lets it reach the stream; false
                // leaves it unconsumed and unemitted.
                true
            } else {
                false
            }
        }
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(::onOutsideTouch, ::logError)
            .addTo(disposables)

        // Slides in last, once the list and listeners are ready.
        animateLayer(Direction.UP)
    }

    /**
     * Back press runs the slide-out instead of closing at once. The window is made transparent and
     * undimmed, so the only backdrop is the layout's own fading outside view.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                animateLayer(Direction.DOWN)
            }
        }.also {
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.share_layer_layout, container, false)
    }

    /**
     * clear rather than dispose keeps the container usable for new subscriptions if the view is
     * created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    /**
     * UP slides the layer in; DOWN slides it out and ends with a dismiss.
     */
    enum class Direction {
        UP,
        DOWN
    }

    companion object {
        private val TAG = "ShareChooserDialogFragment"

        /**
         * The argument key must match the one read in onActivityCreated. The full-screen no-title
         * style gives the layer the whole screen to slide over.
         */
        fun newInstance(shareTargetInfo: ShareTargetInfo): ShareChooserDialogFragment {
            return ShareChooserDialogFragment().apply {
                setStyle(
                    STYLE_NO_TITLE,
                    android.R.style.Theme_NoTitleBar_Fullscreen
                )
                arguments = Bundle().apply {
                    putParcelable("shareTargetInfo", shareTargetInfo)
                }
            }
        }

        fun getTag() = TAG
    }
}
