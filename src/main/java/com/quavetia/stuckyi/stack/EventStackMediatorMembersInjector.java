/*
 * Member injection for EventStackMediator: injectMembers only calls reset() through
 * injectStartMediator, and injectEventLogger separately stores a DebugSettings in dataStore.
 */
package com.quavetia.stuckyi.stack;

import com.quavetia.stuckyi.data.local.DebugSettings;

import dagger.MembersInjector;

public final class EventStackMediatorMembersInjector implements MembersInjector<EventStackMediator> {
  @Override
  public void injectMembers(EventStackMediator instance) {
    injectStartMediator(instance);
  }

  public static void injectEventLogger(EventStackMediator instance, DebugSettings debugSettings) {
    instance.dataStore = debugSettings;
  }

  public static void injectStartMediator(EventStackMediator instance) {
    // Runs again on every injectMembers call.
    instance.reset();
  }
}
