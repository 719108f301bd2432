/*
 * Immutable settings for a template editor toast: background color, text, duration, height in dp,
 * an optional end drawable with padding, a click action and a show flag.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import android.graphics.Color

data class TemplateToastDisplay(
    val background: Int = Color.parseColor("#222222"),
    val desc: String = "",
    val duration: Long = 1,
    val heightDp: Float = 53f,
    val isWithDrawableEnd: Boolean = false,
    val drawableResId: Int = -1,
    val drawablePadding: Int = 0,
    val onClick: Runnable? = null,
    val show: Boolean = true
)
