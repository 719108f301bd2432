/*
 * Shows a playback position as a formatted time and a two-digit frame number, plus an end time,
 * inside a layout inflated at construction. Callers push values through setCurrentTime and
 * setEndTime. Each of these looks up its TextView through findCachedView, which searches the
 * hierarchy once and then serves the view from a map.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quavetia.plugin.media.codec.decoder.floorToFrameTime
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R

import java.util.Locale

import unnamed.StringUtils2

class CurrentTimeStampView : ConstraintLayout {
    private val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The layout is inflated with attachToRoot false and then added, so its root becomes a
        // single child of this ConstraintLayout.
        val view = inflater.inflate(R.layout.view_current_timestamp, this, false)
        addView(view)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    fun setCurrentTime(timeLine: Long) {
        // The id must exist in the inflated layout, because a null lookup makes the cast throw.
        val currentTimeTextView = findCachedView(ViewIds.currentTime) as TextView

        currentTimeTextView.text = StringUtils2.formatSecondsFull(timeLine)

        val currentFrameTextView = findCachedView(ViewIds.currentFrame) as TextView
        // %02d pads to at least two digits, so 7 prints as "07", while 123 prints all three
        // digits.
        val frame = String.format(Locale.US, "%02d", floorToFrameTime(timeLine))
        currentFrameTextView.text = frame
    }

    fun setEndTime(time: Long) {
        val endTimeTextView = findCachedView(ViewIds.endTime) as TextView
        // The leading slash makes this read as the total after the current time.
        endTimeTextView.text = "/" + StringUtils2.formatSecondsFull(time)
    }

    /**
     * Only found views are cached, so a missing id is searched for again on every call.
     */
    private fun findCachedView(id: Int): View? {
        return viewCache[id]
            ?: findViewById<View?>(id)?.also { viewCache[id] = it }
    }
}
