/*
 * Dagger subcomponent that injects a SplashActivity from the bindings in SplashModule2. Its nested
 * Builder is the entry for creating it.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.splash.SplashActivity;
import com.quavetia.stuckyi.presentation.splash.SplashModule2;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = SplashModule2.class)
public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<SplashActivity> {}
}
