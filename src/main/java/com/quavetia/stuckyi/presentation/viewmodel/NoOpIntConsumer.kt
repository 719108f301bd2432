/*
 * Int consumer that ignores its argument and has no effect.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal object NoOpIntConsumer : Function1<Int, Unit> {
    override fun invoke(int: Int) = Unit
}
