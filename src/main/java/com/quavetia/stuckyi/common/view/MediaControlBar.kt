/*
 * Bundles a play button and previous/next clip buttons into one bar and turns their clicks into Rx
 * streams for the screen that hosts it. Play clicks are shared as one Flowable. Short and long
 * presses on previous/next become SeekClip values, which all go into a single PublishSubject. The
 * host drives the bar back through setPlayIcon and updateEnabled. Both seek buttons start
 * disabled, and a disabled button is drawn at 20% alpha.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.Styleables
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.layout_media_control_bar.view.*
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks

class MediaControlBar(
  context: Context,
  attrs: AttributeSet?,
  defStyle: Int,
  defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

  /**
   * One sink for all four seek gestures. Each chain passes the subject as its subscriber, so any
   * completion or error from those chains reaches the subject too.
   */
  private val seekClipSubject = PublishSubject.create<SeekClip>()
  private val playClickRelay: Flowable<Unit>

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_media_control_bar, this)
    attrs?.let {
      // Only index 0 of the styleable is read, as the play button background. The typed array is
      // recycled right after reading.
      val a = context.obtainStyledAttributes(it, Styleables.MediaControlBar, defStyle, defStyleRes)
      val playIcon: Drawable? = a.getDrawable(0)
      a.recycle()

      // A null drawable is ignored, so the background from the layout stays.
      play.setButtonBackground(playIcon)
    }

    // share() lets several subscribers use one click listener. LATEST keeps only the newest click
    // when a downstream subscriber falls behind.
    playClickRelay = play.clicks()
        .toFlowable(BackpressureStrategy.LATEST)
        .share()
    // A tap is dropped if it comes within 50 ms after a tap that was let through. Repeated taps
    // therefore seek once.
    prev_clip.clicks().throttleFirst(50, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .map { prevSeekClick(it) }
        .subscribe(seekClipSubject)

    // Returning true consumes each long press, so Android does not also fire a normal click. Long
    // presses are not throttled.
    prev_clip.longClicks { true }.map { prevLongSeekClick(it) }
        .subscribe(seekClipSubject)

    next_clip.clicks().throttleFirst(50, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .map { nextSeekClick(it) }
        .subscribe(seekClipSubject)

    next_clip.longClicks { true }.map { nextLongSeekClick(it) }
        .subscribe(seekClipSubject)

    // Views start enabled, so these calls pass the early-return check and dim both seek buttons.
    setPrevEnabled(false)
    setNextEnabled(false)
  }

  val playClick: Flowable<Unit>
    get() = playClickRelay

  val seekClipClick: PublishSubject<SeekClip>
    get() = seekClipSubject

  private fun prevSeekClick(@Suppress("UNUSED_PARAMETER") x: Unit): SeekClip {
    return SeekClip(true, false)
  }

  private fun prevLongSeekClick(@Suppress("UNUSED_PARAMETER") x: Unit): SeekClip {
    return SeekClip(true, true)
  }

  private fun nextSeekClick(@Suppress("UNUSED_PARAMETER") x: Unit): SeekClip {
    return SeekClip(false, false)
  }

  private fun nextLongSeekClick(@Suppress("UNUSED_PARAMETER") x: Unit): SeekClip {
    return SeekClip(false, true)
  }

  private fun Button.setButtonBackground(drawable: Drawable?) {
    drawable?.let {
      background = it
    }
  }

  /**
   * Shows btn_timeline_play when playing is true and btn_timeline_pause when it is false.
   */
  fun setPlayIcon(playing: Boolean) {
    val resId =
      if (playing) R.drawable.btn_timeline_play
      else R.drawable.btn_timeline_pause
    play.setButtonBackground(context.getDrawable(resId))
  }

  /**
   * Does nothing if the state is unchanged. Otherwise it sets the state and its alpha together, 1
   * when enabled and 0.2 when disabled.
   */
  fun setNextEnabled(isEnabled: Boolean) {
    if (isEnabled == next_clip.isEnabled) return

    next_clip.isEnabled = isEnabled
    if (isEnabled) {
      next_clip.alpha = 1f
    } else if (!isEnabled) {
      next_clip.alpha = 0.2f
    }
  }

  fun setPlayEnabled(isEnabled: Boolean) {
    if (isEnabled == play.isEnabled) return

    play.isEnabled = isEnabled
    if (isEnabled) {
      play.alpha = 1f
    } else if (!isEnabled) {
      play.alpha = 0.2f
    }
  }

  fun setPrevEnabled(isEnabled: Boolean) {
    if (isEnabled == prev_clip.isEnabled) return

    prev_clip.isEnabled = isEnabled
    if (isEnabled) {
      prev_clip.alpha = 1f
    } else if (!isEnabled) {
      prev_clip.alpha = 0.2f
    }
  }

  /**
   * Example with startAtUs 0: a position of 10000 disables previous, which needs at least 11111.
   * With durationUs 1000000, a position of 970000 is past 966667, so next is disabled.
   */
  fun updateEnabled(currentPositionUs: Long, durationUs: Long, startAtUs: Long = 0) {
    setPrevEnabled((currentPositionUs >= startAtUs + 11111))
    setNextEnabled((currentPositionUs <= durationUs - 33333))
  }

  /**
   * prev is true for the previous button and false for next. longClick marks a long press.
   */
  data class SeekClip(val prev: Boolean, val longClick: Boolean)

}
