package com.quavetia.stuckyi.presentation.editor

import android.util.Size
import unnamed.zs5

/**
 * Reports size to subject
 */
class SizeReporter(private val subject: zs5<Size>) : (Int, Int) -> Unit {
    /**
     * Packs width and height into one Size before passing it to the subject.
     */
    override fun invoke(width: Int, height: Int) {
        subject.d(Size(width, height))
    }
}
