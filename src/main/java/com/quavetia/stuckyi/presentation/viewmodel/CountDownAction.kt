/*
 * Counts down the latch that the shared reference holds at the moment of the call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class CountDownAction(private val latch: Ref.ObjectRef<CountDownLatch>) : () -> Unit {
    override fun invoke() = latch.element.countDown()

}
