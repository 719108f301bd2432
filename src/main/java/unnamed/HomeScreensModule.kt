package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerFragment
import com.quavetia.stuckyi.presentation.project.BannerPageFragment
import com.quavetia.stuckyi.presentation.project.ProjectViewModelModule2
import dagger.Binds
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The injectors of the home screen's banner pages and popup banners. They inject themselves when
 * attached (BindingFragment, BaseDialogFragment); the popups' members (glide, scheme router, file
 * paths, analytics) stand at the root, the banner page takes the activity's BannerViewModel as
 * ProjectFragment does.
 */
@Module
abstract class HomeScreensModule {

    @ContributesAndroidInjector(modules = [ProjectViewModelModule2::class, BannerPageFragmentBinding::class])
    abstract fun bannerPageFragment(): BannerPageFragment

    @ContributesAndroidInjector
    abstract fun fullPopupBannerDialog(): FullPopupBannerDialog

    @ContributesAndroidInjector
    abstract fun popupBannerDialog(): PopupBannerDialog

    @ContributesAndroidInjector
    abstract fun popupBannerDialogFragment(): PopupBannerDialogFragment

    @ContributesAndroidInjector
    abstract fun popupBannerFragment(): PopupBannerFragment

    @Module
    abstract class BannerPageFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: BannerPageFragment): Fragment
    }
}
