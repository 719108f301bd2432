/*
 * Extension functions on View and ImageView for touch handling, visibility and alpha changes, and
 * animations. addDragListener builds a touch listener that keeps the gesture's start Y and a
 * dragging flag across events, and installs it on the view. The fade and slide helpers wrap
 * ViewPropertyAnimator runs in RxJava Completables: the animator is started only on subscription,
 * and the end action signals completion. The plain visibility helpers write only when the value
 * differs.
 */
package com.quavetia.stuckyi.extension

import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.quavetia.plugin.media.codec.common.BitmapSampler
import androidx.core.content.res.ResourcesCompat
import io.reactivex.Completable

/**
 * Returns the listener after setting it on the view. onMove fires at most once per gesture, and
 * onUp receives whether it fired.
 */
fun View.addDragListener(onMove: () -> Unit, onUp: (isDragging: Boolean) -> Unit) =

    object : View.OnTouchListener {

        private var startY = 0F
        private var dragging = false
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            // Events on a view that is not VISIBLE are left unconsumed.
            if (event == null || view?.visibility != View.VISIBLE) {
                return false
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragging = false
                    startY = event.y
                }

                MotionEvent.ACTION_MOVE -> {
                    // Only upward movement counts. With a slop of 8 px and a down at y 500, a move
                    // to y 491 gives 9 > 8 and starts the drag; moving down never does.
                    if (startY - event.y > touchSlop && !dragging) {
                        dragging = true
                        onMove()
                    }
                }

                MotionEvent.ACTION_UP -> {
                    onUp(dragging)
                    startY = 0F
                }
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true
        }
    }.also { setOnTouchListener(it) }

fun ImageView.loadImageResource(@DrawableRes resource: Int) {
    // if visible, skip
    if (visibility == View.VISIBLE) {
        return
    }
    val drawable = drawable
    val bitmap = (drawable as? BitmapDrawable)?.bitmap
    // A bitmap-backed drawable already in the view is kept, so the resource is loaded only when
    // there is none.
    if (drawable != null && bitmap != null) {
        // using the previous bitmap
    } else {
        try {
            setImageDrawable(ResourcesCompat.getDrawable(resources, resource, context.theme))
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // After running out of memory, the resource is decoded again with a third of its
            // bounds passed as the size. For example, 1200 by 900 gives 400 by 300.
            BitmapSampler.run {
                val size = getResourceBounds(resources, resource)
                setImageBitmap(decodeResource(resources, resource, size.width / 3, size.height / 3))
            }
        } finally {
            // Runs on success and on the fallback alike, so the view ends up visible.
            show()
        }
    }
}

fun View.show() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.dim(backgroundResId: Int? = null) {
    // The background changes only when the alpha changes. A null value leaves it as is, -1 clears
    // it, and any other value is loaded as a drawable resource.
    if (alpha != 0.3F) {
        alpha = 0.3F
        if (backgroundResId == null) {
            return
        }
        if (backgroundResId == -1) {
            background = null
        } else {
            background = ResourcesCompat.getDrawable(resources, backgroundResId, null)
        }
    }
}

fun View.undim(backgroundResId: Int? = null) {
    if (alpha != 1F) {
        alpha = 1F
        if (backgroundResId == null) {
            return
        }
        if (backgroundResId == -1) {
            background = null
        } else {
            background = ResourcesCompat.getDrawable(resources, backgroundResId, null)
        }
    }
}

fun View.fadeIn(
    duration: Long = 200,
    before: () -> Unit = {},
    after: () -> Unit = {}
): Completable {
    // 初始设置为透明状态
    alpha = 0f
    // Nothing animates until subscription, but the alpha above is already 0 at call time.
    return Completable.create { handler ->
        animate()
            .setDuration(duration)
            .alpha(1f)
            .withStartAction {
                alpha = 0f  // 确保从透明状态开始
                visibility = View.VISIBLE // 确保 View 已设置为可见
                before()
            }
            .withEndAction {
                after()
                handler.onComplete()
            }
    }
}

fun View.fadeOut(
    duration: Long = 200,
    before: () -> Unit = {},
    after: () -> Unit = {},
    resetAlpha: Boolean = true,
    toVisibility: Int = View.GONE
): Completable {
    // 确保 View 完全不透明
    alpha = 1f
    return Completable.create { handler ->
        animate()
            .setDuration(duration)
            .alpha(0f)  // 动画降低 alpha 至 0
            .withStartAction {
                before()
            }
            .withEndAction {
                // 动画结束后处理可见性和 alpha 恢复
                if (resetAlpha) {
                    alpha = 1f  // 恢复 alpha
                }
                visibility = toVisibility  // 设置可见性
                after()
                handler.onComplete()  // 完成回调
            }
    }
}

fun View.setGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

/**
 * Slides the view up by its own height, then sets it GONE. By default translationY goes back to 0,
 * so a later show starts from its place.
 */
fun View.goneWithSlideToTop(
    duration: Long = 200,
    resetTranslation: Boolean = true,
    before: () -> Unit = {},
    after: () -> Unit = {}
) = Completable.create { handler ->
    animate()
        .setDuration(duration)
        .translationY(-height.toFloat())
        .withStartAction {
            before()
        }
        .withEndAction {
            visibility = View.GONE
            if (resetTranslation) {
                translationY = 0f
            }
            after()
            handler.onComplete()
        }
}

fun View.setInvisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

/**
 * Shows the view again sliding down from just above its place (the reverse of
 * goneWithSlideToTop), ending at translation 0.
 */
fun View.slideToTop(
    duration: Long = 200
) = Completable.create { handler ->
    translationY = -height.toFloat()
    // Visibility is set first so the view is seen moving in from its offset.
    visibility = View.VISIBLE
    animate()
        .setDuration(duration)
        .translationY(0f)
        .withEndAction {
            handler.onComplete()
        }
}
