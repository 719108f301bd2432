/*
 * Creates an EventStackMediator from a LifecycleOwner that the caller supplies; get() has no such
 * argument and throws UnsupportedOperationException.
 */
package com.quavetia.stuckyi.stack;

import androidx.lifecycle.LifecycleOwner;
import dagger.internal.Factory;

public final class EventStackMediatorFactory implements Factory<EventStackMediator> {
  // Instances are only created through newInstance.
  @Override
  public EventStackMediator get() {
    throw new UnsupportedOperationException();
  }

  public static EventStackMediator newInstance(LifecycleOwner lifecycle) {
    return new EventStackMediator(lifecycle);
  }
}
