package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quavetia.stuckyi.presentation.loader.PreviewImageDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.setting.FeedbackActivity
import com.quavetia.stuckyi.presentation.setting.SettingViewModelModule2
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicFailureDialogFragment
import com.quavetia.stuckyi.presentation.share.ExportShareDialogFragment
import com.quavetia.stuckyi.presentation.share.ShareChooserDialogFragment
import com.quavetia.stuckyi.presentation.share.ShareDialogModule
import com.quavetia.stuckyi.presentation.share.ShareModule2
import com.quavetia.stuckyi.presentation.share.ShareViewModelModule
import com.quavetia.stuckyi.presentation.share.VideoShareDialogFragment
import com.quavetia.stuckyi.presentation.store.detail.EpidemicLicenseModule
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailFragment
import com.quavetia.stuckyi.presentation.toast.ToastFragment
import dagger.Binds
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The injectors of the dialogs and small screens that built screens open: BaseDialogFragment,
 * DaggerFragment and FullscreenActivity inject themselves when attached/created, so each needs one.
 * - the editor's media loader (VideoLoaderDialog, MediaSubMenuFragment), the two pages it shows
 *   (unnamed.MediaLoaderFragment and its composition page, presentation.loader.VideoLoaderFragment;
 *   MediaPickerViewModel and BridgeViewModel from the activity's store: FragmentViewModelModule), the
 *   replace picker's media grid (unnamed.MediaListFragment: its TemplateEditViewModel and
 *   MediaPickerViewModel from the activity's store, TemplateEditViewModelModule), and
 *   the gallery's image preview (PreviewImageDialog: MediaListFragment, BridgeListFragment);
 * - the share dialogs (VideoShareDialogFragment from MediaFragment, ExportShareDialogFragment after
 *   an export, and the ShareChooserDialogFragment both open), with the editor's EditorViewModel2 /
 *   TemplateEditViewModel from the activity's store;
 * - the account failure popup (EpidemicFailureDialogFragment: EpidemicAccountDialog, MediaFragment), the
 *   export's licence popup (EpidemicLicenseDialog: MediaFragment), the toast and notification popups
 *   (ToastFragment, NotificationPopupFragment);
 * - the feedback screen (FeedbackActivity: SettingActivity, HelpActivity), its FeedbackViewModel
 *   from its own store (SettingViewModelModule2);
 * - the store item detail pages (StoreItemDetailFragment: StoreDetailPagerAdapter), their
 *   StoreDetailViewModel from the activity's store (EpidemicLicenseModule).
 */
@Module
abstract class DialogScreensModule {

    @ContributesAndroidInjector
    abstract fun videoLoaderDialog(): VideoLoaderDialog

    @ContributesAndroidInjector
    abstract fun previewImageDialog(): PreviewImageDialog

    @ContributesAndroidInjector(modules = [MediaLoaderFragmentBinding::class, FragmentViewModelModule::class])
    abstract fun mediaLoaderFragment(): MediaLoaderFragment

    @ContributesAndroidInjector(modules = [LoaderVideoLoaderFragmentBinding::class, FragmentViewModelModule::class])
    abstract fun loaderVideoLoaderFragment(): com.quavetia.stuckyi.presentation.loader.VideoLoaderFragment

    @ContributesAndroidInjector(modules = [ReplaceMediaListFragmentBinding::class, TemplateEditViewModelModule::class])
    abstract fun replaceMediaListFragment(): MediaListFragment

    @ContributesAndroidInjector(modules = [VideoShareDialogFragmentBinding::class, ShareDialogModule::class])
    abstract fun videoShareDialogFragment(): VideoShareDialogFragment

    @ContributesAndroidInjector(modules = [ExportShareDialogFragmentBinding::class, ShareViewModelModule::class])
    abstract fun exportShareDialogFragment(): ExportShareDialogFragment

    @ContributesAndroidInjector(modules = [ShareChooserDialogFragmentBinding::class, ShareModule2::class])
    abstract fun shareChooserDialogFragment(): ShareChooserDialogFragment

    @ContributesAndroidInjector
    abstract fun epidemicFailureDialogFragment(): EpidemicFailureDialogFragment

    @ContributesAndroidInjector(modules = [EpidemicLicenseDialogBinding::class, ViewModelModule5::class])
    abstract fun epidemicLicenseDialog(): EpidemicLicenseDialog

    @ContributesAndroidInjector
    abstract fun toastFragment(): ToastFragment

    @ContributesAndroidInjector
    abstract fun notificationPopupFragment(): NotificationPopupFragment

    @ContributesAndroidInjector(modules = [FeedbackActivityBinding::class, SettingViewModelModule2::class])
    abstract fun feedbackActivity(): FeedbackActivity

    @ContributesAndroidInjector(modules = [StoreItemDetailFragmentBinding::class, EpidemicLicenseModule::class])
    abstract fun storeItemDetailFragment(): StoreItemDetailFragment

    @Module
    abstract class MediaLoaderFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: MediaLoaderFragment): Fragment
    }

    @Module
    abstract class LoaderVideoLoaderFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.loader.VideoLoaderFragment): Fragment
    }

    @Module
    abstract class ReplaceMediaListFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: MediaListFragment): Fragment
    }

    @Module
    abstract class VideoShareDialogFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: VideoShareDialogFragment): Fragment
    }

    @Module
    abstract class ExportShareDialogFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: ExportShareDialogFragment): Fragment
    }

    @Module
    abstract class ShareChooserDialogFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: ShareChooserDialogFragment): Fragment
    }

    @Module
    abstract class FeedbackActivityBinding {
        @Binds
        abstract fun bindActivity(activity: FeedbackActivity): FragmentActivity
    }

    @Module
    abstract class StoreItemDetailFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: StoreItemDetailFragment): Fragment
    }
}
