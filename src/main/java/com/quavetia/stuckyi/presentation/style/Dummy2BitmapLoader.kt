/*
 * Decodes the img_style_dummy_2 drawable into a new Bitmap on every call, so it can serve as a
 * lazy initializer.
 */
package com.quavetia.stuckyi.presentation.style

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fendezo.vitacn.R

internal class Dummy2BitmapLoader(private val context: Context) : () -> Bitmap {

    override fun invoke(): Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.img_style_dummy_2)
    }
}
