/*
 * Dagger members injector for FilterStrengthManager: injectMembers only calls reloadFromPerfs, and
 * filterPerfs is assigned only through the separate static injectLocalDataSource.
 */
package unnamed;

import com.quavetia.stuckyi.data.local.FilterPowerPrefs;

import dagger.MembersInjector;

public final class InjectionTargetInjector implements MembersInjector<FilterStrengthManager> {
  @Override
  public void injectMembers(FilterStrengthManager instance) {
    invokeInitialize(instance);
  }

  public static void injectLocalDataSource(FilterStrengthManager instance,
      FilterPowerPrefs localDataSource) {
    instance.filterPerfs = localDataSource;
  }

  public static void invokeInitialize(FilterStrengthManager instance) {
    instance.reloadFromPerfs();
  }
}
