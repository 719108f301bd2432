/*
 * Shows an influencer's profile sheet with their handle, their introduction with the first
 * channel's URL made clickable, and a horizontal list of channel links, sliding the sheet up from
 * the bottom. newInstance stores the Influencer under "influencerInfo". onActivityCreated reads it
 * back and dismisses at once if it is absent. Otherwise it binds the views, builds the list
 * through buildItems, and subscribes to item clicks and backdrop touches. A backdrop touch or the
 * back button starts the downward slide, and SlideAnimationListener fades the backdrop and
 * dismisses the dialog when that slide ends. Every subscription is held in disposables, which
 * onDestroyView clears.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.app.Dialog
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.data.template.converter.model.TemplateInfoIOS.Influencer
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.fendezo.vitacn.R
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.BaseDialogFragment
import io.reactivex.disposables.CompositeDisposable
import unnamed.ListViewClickEvent
import com.jakewharton.rxbinding3.view.touches
import io.reactivex.rxkotlin.addTo

class OutLinkDialogFragment : BaseDialogFragment() {

  @Inject
  lateinit var viewModel: TemplateEditViewModel

  private val disposables: CompositeDisposable = CompositeDisposable()

  private var influencer: Influencer? = null

  private var outLinkAdapter: OutLinkAdapter? = null

  /**
   * All view lookups go through requireView, so this setup has to run after onCreateView has
   * inflated the layout.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    influencer = arguments?.getParcelable<Influencer>("influencerInfo")
    val currentInfluencer = influencer
    // With no argument, no views are bound and the dialog closes.
    if (currentInfluencer == null) {
      dismiss()
      return
    }
    requireView().findViewById<RecyclerView>(R.id.influencer_sns_recycler_view).layoutManager =
        LinearLayoutManager(context,
                            LinearLayoutManager.HORIZONTAL,
                            false)
    outLinkAdapter = OutLinkAdapter()
    requireView().findViewById<RecyclerView>(R.id.influencer_sns_recycler_view).adapter =
        outLinkAdapter
    requireView().findViewById<RecyclerView>(R.id.influencer_sns_recycler_view).addItemDecoration(
        EdgeSpacingDecoration(
            14.dpToPxFloat(context!!).toInt(),
            22.dpToPxFloat(context!!).toInt()))

    // Prefixes the handle, so the name "abc" is shown as "@abc".
    requireView().findViewById<TextView>(R.id.influencer_id_text_view).text =
        String.format("@%s", currentInfluencer.name)
    // The first non-null entry of linkOrder picks the key looked up in linkInfo. A missing order,
    // an all-null order or a missing URL all give an empty string; for example, the order [null,
    // X] yields X's URL.
    val firstChannelUrl = currentInfluencer.linkOrder?.firstOrNull { it != null }?.let {
      currentInfluencer.linkInfo?.get(it)
    } ?: ""
    // A null introduction becomes empty, so the text still ends with a newline followed by the
    // URL.
    val bioAndFirstChannel =
        "${currentInfluencer.introduce ?: ""}\n$firstChannelUrl"
    // The URL of the first channel, appended after the introduction, is clickable.
    val stringBuilder = SpannableStringBuilder(bioAndFirstChannel).apply {
      // The span covers the last firstChannelUrl.length characters, which is exactly the appended
      // URL. With introduction "hi" and a 10-character URL the text is 13 long, so the span runs
      // from 3 to 13, and an empty URL gives a zero-length span.
      setSpan(UrlClickableSpan(firstChannelUrl, this@OutLinkDialogFragment),
              length - firstChannelUrl.length,
              length,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    with(requireView().findViewById<TextView>(R.id.influencer_description_view)) {
      // Without LinkMovementMethod the ClickableSpan receives no taps, and the transparent
      // highlight hides the pressed-state background.
      movementMethod = LinkMovementMethod.getInstance()
      highlightColor = Color.TRANSPARENT
      text = stringBuilder
    }
    outLinkAdapter?.submitList(buildItems(currentInfluencer))
    // Clicks are handled on the main thread because onOutLinkClicked reads the adapter's current
    // list.
    outLinkAdapter!!
        .clicks
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { onOutLinkClicked(it) }
        .subscribe()
        .addTo(disposables)

    // The predicate decides which events are emitted: only ACTION_DOWN while the sheet is visible.
    // throttleFirst then lets at most one of those through per 300 ms.
    requireView().findViewById<View>(R.id.outside_touch_detection_view).touches { event ->
          event.action == MotionEvent.ACTION_DOWN && requireView().findViewById<RoundedConstraintLayout>(
              R.id.out_link_layer)?.visibility == View.VISIBLE
        }
        .throttleFirst(300L, TimeUnit.MILLISECONDS)
        .subscribe({ onOutsideTouch(it) }, this::onError)
        .addTo(disposables)
    // The sheet slides in only after the text and list are bound.
    animateSlide(Direction.UP)
  }

  /**
   * Overriding onBackPressed replaces the immediate dismissal with the downward slide, and the
   * dialog closes when the slide ends. The transparent window and the cleared dim flag leave the
   * backdrop's look to the alpha of outside_touch_detection_view.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : Dialog(activity!!,
                                                                                     theme) {
    override fun onBackPressed() {
      animateSlide(Direction.DOWN)
    }
  }.also {
    it.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    it.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.sns_out_link_layout, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // clear disposes the current subscriptions but leaves the container usable if the view is
    // created again.
    disposables.clear()
  }

  /**
   * adapterPosition is negative when the holder has no bound position, so such clicks are ignored.
   * Otherwise the item's own channel type handles its URL using the application context.
   */
  private fun onOutLinkClicked(clickEvent: ListViewClickEvent) {
    clickEvent.viewHolder.adapterPosition
        .takeIf { it >= 0 }
        ?.let {
          outLinkAdapter?.currentList?.get(it)?.let { viewItem ->
            viewItem.outLinkChannelType.browseOutLinkChannel(
                StuckyiApplication.appContext(), viewItem.outLinkChannelType, viewItem.channelLinkUrl)
          }
        }
  }

  private fun onOutsideTouch(motionEvent: MotionEvent) {
    // Visibility is checked again when the throttled event arrives.
    if (requireView().findViewById<RoundedConstraintLayout>(R.id.out_link_layer)?.visibility == View.VISIBLE) {
      animateSlide(Direction.DOWN)
    }
  }

  private fun onError(error: Throwable) {
    // Errors from the touch stream are only printed, which keeps the fragment open.
    error.printStackTrace()
  }

  // A single channel is shown as a big item, several channels as small ones.
  private fun buildItems(influencer: Influencer): List<OutLinkViewItem> {
    // A null or empty linkOrder or linkInfo gives an empty list. Examples: [A] gives one Big item,
    // [A, null, B] gives two Small items with the null dropped, and [null] gives an empty list. A
    // key missing from linkInfo gets an empty URL.
    if (influencer.linkOrder != null && influencer.linkOrder?.isEmpty() == true) return listOf()
    if (influencer.linkInfo != null && influencer.linkInfo?.isEmpty() == true) return listOf()
    val linkOrder = influencer.linkOrder ?: return listOf()
    val linkInfo = influencer.linkInfo ?: return listOf()
    // Every item uses channelName, not name, with an empty string when it is null.
    val influencerName = influencer.channelName ?: ""
    return mutableListOf<OutLinkViewItem>().also { items ->
      if (linkOrder.size == 1) {
        val channelType = linkOrder[0] ?: return listOf()
        items.add(
            OutLinkViewItem(channelType,
                            influencerName,
                            linkInfo[channelType] ?: "",
                            ItemViewType.Big))
      } else {
        items.addAll(linkOrder.filterNotNull().map { channelType ->
          OutLinkViewItem(channelType,
                          influencerName,
                          linkInfo[channelType] ?: "",
                          ItemViewType.Small)
        })
      }
    }
  }

  private fun animateSlide(direction: Direction) {
    val outLinkLayer: RoundedConstraintLayout = requireView().findViewById(R.id.out_link_layer)
    // While a slide is still running, further back presses or touches are ignored instead of
    // restarting the animation.
    if (outLinkLayer.animation != null && outLinkLayer.animation.hasEnded().not()) return
    // RELATIVE_TO_SELF 1f means one full height of the layer. UP moves it from one height below
    // into place, and DOWN moves it from its place to one height below.
    val slideAnimation = if (direction == Direction.UP) {
      TranslateAnimation(
          TranslateAnimation.RELATIVE_TO_SELF,
          0f,
          TranslateAnimation.RELATIVE_TO_SELF,
          0f,
          TranslateAnimation.RELATIVE_TO_SELF,
          1f,
          TranslateAnimation.RELATIVE_TO_SELF,
          0f)
    } else {
      TranslateAnimation(
          TranslateAnimation.RELATIVE_TO_SELF,
          0f,
          TranslateAnimation.RELATIVE_TO_SELF,
          0f,
          TranslateAnimation.RELATIVE_TO_SELF,
          0f,
          TranslateAnimation.RELATIVE_TO_SELF,
          1f)
    }
    // The layer is made visible before animating, otherwise an upward slide from a hidden layer
    // would not be seen.
    requireView().findViewById<RoundedConstraintLayout>(R.id.out_link_layer)?.show()
    AnimationSet(true).apply {
      addAnimation(slideAnimation)
      // The 300 ms duration matches the backdrop fade run by SlideAnimationListener.
      duration = 300L
      setAnimationListener(SlideAnimationListener(direction, this@OutLinkDialogFragment))
    }.also {
      requireView().findViewById<RoundedConstraintLayout>(R.id.out_link_layer)?.startAnimation(it)
    }
  }

  enum class Direction {
    UP,
    DOWN
  }

  /**
   * Keeps the backdrop and the dialog's lifetime in step with one slide in the given direction.
   */
  private class SlideAnimationListener(
      private val direction: Direction,
      private val fragment: OutLinkDialogFragment
  ) : Animation.AnimationListener {
    /**
     * The backdrop fades from 0 to 1 when sliding up and to 0 when sliding down, both over 300 ms.
     */
    override fun onAnimationStart(animation: Animation) {
      if (direction == Direction.UP) {
        fragment.requireView().findViewById<View>(R.id.outside_touch_detection_view)?.alpha = 0f
        fragment.requireView()
            .findViewById<View>(R.id.outside_touch_detection_view)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(300L)
            ?.start()
      } else {
        fragment.requireView()
            .findViewById<View>(R.id.outside_touch_detection_view)
            ?.animate()
            ?.alpha(0f)
            ?.setDuration(300L)
            ?.start()
      }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
      if (direction == Direction.UP) {
        fragment.requireView().findViewById<RoundedConstraintLayout>(R.id.out_link_layer)?.show()
      } else {
        // The layer is hidden first, then the dialog is dismissed, which completes both the
        // back-press path and the outside-touch path.
        fragment.requireView().findViewById<RoundedConstraintLayout>(R.id.out_link_layer)?.setGone()
        fragment.dismiss()
      }
    }
  }

  /**
   * Handles taps on the introduction's URL.
   */
  private class UrlClickableSpan(
      private val url: String,
      val fragment: OutLinkDialogFragment
  ) : ClickableSpan() {
    override fun onClick(widget: View) {
      // A URL that cannot be parsed, or that has an empty host (for example, the empty URL used
      // when there is no first channel), makes the tap do nothing.
      val urlHost = try {
        URL(url).host
      } catch (e: MalformedURLException) {
        null
      }
      if (urlHost.isNullOrEmpty()) return

      // The first channel type whose enum name appears in the host (case-sensitive) handles the
      // URL. Otherwise SimpleWebViewActivity opens it with the host as its title, and a missing
      // activity is only printed.
      OutLinkChannelType.values()
          .find { urlHost.contains(it.name) }
          ?.also { it.browseOutLinkChannel(fragment.activity!!, it, url) }
          ?: Intent(fragment.context, SimpleWebViewActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("title", urlHost)
            putExtra("url", url)
          }.let { intent ->
            try {
              ContextCompat.startActivity(fragment.activity!!, intent, null)
            } catch (e: ActivityNotFoundException) {
              e.printStackTrace()
            }
          }
    }

    override fun updateDrawState(ds: TextPaint) {
      // Only the color is set, and super is not called, so the link is drawn without the default
      // underline.
      ds.color = Color.parseColor("#005ab4")
    }

  }

  companion object {
    /**
     * Stores the influencer under the key that onActivityCreated reads, and uses a full-screen
     * style with no title.
     */
    fun newInstance(influencerInfo: Influencer): OutLinkDialogFragment =
        OutLinkDialogFragment().apply {
          setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
          arguments = Bundle().apply {
            putParcelable("influencerInfo", influencerInfo)
          }
        }
  }
}
