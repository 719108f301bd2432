/*
 * Float consumer that ignores its argument and has no effect.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal object NoOpFloatConsumer : Function1<Float, Unit> {
    override fun invoke(float: Float) = Unit
}
