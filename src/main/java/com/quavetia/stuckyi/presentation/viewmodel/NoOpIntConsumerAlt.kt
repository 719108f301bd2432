package com.quavetia.stuckyi.presentation.viewmodel

/**
 * Int consumer that ignores its argument and has no effect.
 */
internal object NoOpIntConsumerAlt : Function1<Int, Unit> {
    override fun invoke(int: Int) = Unit
}
