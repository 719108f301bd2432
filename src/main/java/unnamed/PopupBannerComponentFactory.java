package unnamed;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PopupBannerComponentFactory implements Factory<LazyFragmentProvider<FullPopupBannerDialog>> {
  /**
   * Throws NullPointerException with this message if the module returns null, because the binding
   * is not declared nullable.
   */
  public static LazyFragmentProvider<FullPopupBannerDialog> providePopupBanner() {
    return Preconditions.checkNotNull(AppProvidesModule.provideFullSplashBannerComponent(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
