/*
 * Dagger factory with no dependencies. Each get calls
 * AppProvidesModule.provideFullSplashBannerComponent and returns the FullPopupBannerDialog
 * LazyFragmentProvider it gives.
 */
package unnamed;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PopupBannerComponentFactory implements Factory<LazyFragmentProvider<FullPopupBannerDialog>> {
  public PopupBannerComponentFactory() {
  }

  @Override
  public LazyFragmentProvider<FullPopupBannerDialog> get() {
    return providePopupBanner();
  }

  public static PopupBannerComponentFactory create() {
    return new PopupBannerComponentFactory();
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching an injected field.
   */
  public static LazyFragmentProvider<FullPopupBannerDialog> providePopupBanner() {
    return Preconditions.checkNotNull(AppProvidesModule.provideFullSplashBannerComponent(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
