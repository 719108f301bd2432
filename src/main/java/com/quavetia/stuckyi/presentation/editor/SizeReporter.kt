/*
 * Forwards each width and height pair to a subject as a new Size event.
 */
package com.quavetia.stuckyi.presentation.editor

import android.util.Size
import io.reactivex.subjects.Subject

/**
 * Reports size to subject
 */
class SizeReporter(private val subject: Subject<Size>) : (Int, Int) -> Unit {
    override fun invoke(width: Int, height: Int) {
        subject.onNext(Size(width, height))
    }
}
