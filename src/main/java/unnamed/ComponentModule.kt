package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageEditActivity
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageSegFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationEditFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModelModule
import com.quavetia.stuckyi.presentation.store.detail.EpidemicLicenseModule
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.help.HelpActivity
import com.quavetia.stuckyi.presentation.project.ProjectFragment
import com.quavetia.stuckyi.presentation.project.ProjectViewModelModule2
import com.quavetia.stuckyi.presentation.splash.SplashActivity
import com.quavetia.stuckyi.presentation.store.StoreFragment
import com.quavetia.stuckyi.presentation.store.StoreViewModelModule
import dagger.Binds
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

/**
 * The injectors of the screens: the written-out subcomponents are bound by class here, the other
 * screens get theirs from @ContributesAndroidInjector with the modules they need.
 */
@Module(
    subcomponents = [
        SplashActivitySubcomponent::class,
        HomeActivitySubcomponent::class,
        ImageEditActivitySubcomponent::class,
        HelpActivitySubcomponent::class,
    ]
)
abstract class ComponentModule {

    @Binds
    @IntoMap
    @ClassKey(SplashActivity::class)
    abstract fun bindSplashActivityInjector(builder: SplashActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(HomeActivity::class)
    abstract fun bindHomeActivityInjector(builder: HomeActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(ImageEditActivity::class)
    abstract fun bindImageEditActivityInjector(builder: ImageEditActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(HelpActivity::class)
    abstract fun bindHelpActivityInjector(builder: HelpActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @ContributesAndroidInjector(modules = [ProjectViewModelModule2::class, ProjectFragmentBinding::class])
    abstract fun projectFragment(): ProjectFragment

    @ContributesAndroidInjector(modules = [StoreViewModelModule::class, StoreFragmentBinding::class])
    abstract fun storeFragment(): StoreFragment

    @ContributesAndroidInjector(modules = [MediaActivityModule::class])
    abstract fun mediaActivity(): MediaActivity

    @ContributesAndroidInjector(modules = [MediaFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mediaFragment(): MediaFragment

    @ContributesAndroidInjector(modules = [EditorSingleMenuFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun editorSingleMenuFragment(): EditorSingleMenuFragment

    @ContributesAndroidInjector(modules = [EditorRatioFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun editorRatioFragment(): EditorRatioFragment

    @ContributesAndroidInjector(modules = [MediaOutlineFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mediaOutlineFragment(): MediaOutlineFragment

    @ContributesAndroidInjector(modules = [MediaSpeedFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mediaSpeedFragment(): MediaSpeedFragment

    @ContributesAndroidInjector(modules = [AudioAmplificationFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioAmplificationFragment(): AudioAmplificationFragment

    @ContributesAndroidInjector(modules = [RotateFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun rotateFragment(): RotateFragment

    @ContributesAndroidInjector(modules = [AudioEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioEditorFragment(): AudioEditorFragment

    @ContributesAndroidInjector(modules = [ViewBindingFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun viewBindingFragment(): ViewBindingFragment

    @ContributesAndroidInjector(modules = [MosaicEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mosaicEditorFragment(): MosaicEditorFragment

    @ContributesAndroidInjector(modules = [AnimationDataHolderBinding::class, EditorFragmentViewModels::class])
    abstract fun animationDataHolder(): AnimationDataHolder

    @ContributesAndroidInjector(modules = [EffectTrimFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun effectTrimFragment(): EffectTrimFragment

    @ContributesAndroidInjector(modules = [TextEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun textEditorFragment(): TextEditorFragment

    @ContributesAndroidInjector(modules = [TextKeyboardFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun textKeyboardFragment(): TextKeyboardFragment

    @ContributesAndroidInjector(modules = [DecorationTextFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun decorationTextFragment(): DecorationTextFragment

    @ContributesAndroidInjector(modules = [TextStyleFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun textStyleFragment(): TextStyleFragment

    @ContributesAndroidInjector(modules = [TextFontFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun textFontFragment(): TextFontFragment

    @ContributesAndroidInjector(modules = [DecorationItemListFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun decorationItemListFragment(): DecorationItemListFragment

    @ContributesAndroidInjector(modules = [AudioListFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioListFragment(): AudioListFragment

    @ContributesAndroidInjector(modules = [AudioListFragment2Binding::class, EditorFragmentViewModels::class])
    abstract fun audioListFragment2(): AudioListFragment2

    @ContributesAndroidInjector(modules = [AudioCategoryFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioCategoryFragment(): AudioCategoryFragment

    @ContributesAndroidInjector(modules = [ChooseAudioExtractFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun chooseAudioExtractFragment(): ChooseAudioExtractFragment

    @ContributesAndroidInjector(modules = [ReplaceVideoTrimFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun replaceVideoTrimFragment(): ReplaceVideoTrimFragment

    @ContributesAndroidInjector(modules = [VideoLoaderFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun videoLoaderFragment(): VideoLoaderFragment

    @ContributesAndroidInjector(modules = [FilterEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun filterEditorFragment(): FilterEditorFragment

    @ContributesAndroidInjector(modules = [ProductTemplateFragmentBinding::class, ProjectViewModelModule2::class])
    abstract fun productTemplateFragment(): ProductTemplateFragment

    @ContributesAndroidInjector(modules = [EffectFragment2Binding::class, EditorFragmentViewModels::class])
    abstract fun effectFragment2(): EffectFragment2

    @ContributesAndroidInjector(modules = [DecorationEditFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun decorationEditFragment(): DecorationEditFragment

    @ContributesAndroidInjector(modules = [SegmentationEditFragmentBinding::class, SegmentationViewModelModule::class])
    abstract fun segmentationEditFragment(): SegmentationEditFragment

    @ContributesAndroidInjector(modules = [ImageSegFragmentBinding::class, SegmentationViewModelModule::class])
    abstract fun imageSegFragment(): ImageSegFragment

    @ContributesAndroidInjector(modules = [AudioSelectFragmentBinding::class, EditorFragmentViewModels::class, EpidemicLicenseModule::class])
    abstract fun audioSelectFragment(): AudioSelectFragment

    @ContributesAndroidInjector(modules = [EpidemicAccountDialogBinding::class, EpidemicAccountDialogModule::class])
    abstract fun epidemicAccountDialog(): EpidemicAccountDialog

    @Module
    abstract class ProjectFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: ProjectFragment): Fragment
    }

    @Module
    abstract class StoreFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: StoreFragment): Fragment
    }
}
