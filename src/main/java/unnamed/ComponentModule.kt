/*
 * Tells Dagger's Android injection which injector builds each activity, fragment and helper screen
 * class. Eight hand-written subcomponents have their builders put into a map of AndroidInjector
 * factories keyed by screen class. Every other screen gets a subcomponent generated from
 * @ContributesAndroidInjector, which lands in the same map under its return type. When a screen
 * asks for injection, dagger.android's dispatching injector looks up the screen's class in that
 * map and runs the factory. As a result, a screen's binding module and view model module are
 * installed only inside that screen's own subcomponent.
 */
package unnamed

import com.quavetia.stuckyi.presentation.editor.caption.AutoCaptionFragment
import com.quavetia.stuckyi.presentation.editor.caption.EditorViewModelModule as AutoCaptionViewModelModule
import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageEditActivity
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageSegFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationEditFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModelModule
import com.quavetia.stuckyi.presentation.store.detail.EpidemicLicenseModule
import com.quavetia.stuckyi.presentation.store.detail.StoreDetailFragment2
import com.quavetia.stuckyi.presentation.audio.AudioFadeFragment
import com.quavetia.stuckyi.presentation.toast.ToastFragment
import com.quavetia.stuckyi.presentation.editor.tts.TtsInfoDialog
import com.quavetia.stuckyi.presentation.editor.tts.TtsProgressDialog
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.help.HelpActivity
import com.quavetia.stuckyi.presentation.project.ProjectFragment
import com.quavetia.stuckyi.presentation.project.ProjectViewModelModule2
import com.quavetia.stuckyi.presentation.splash.SplashActivity
import com.quavetia.stuckyi.presentation.store.StoreFragment
import com.quavetia.stuckyi.presentation.store.StoreViewModelModule
import com.quavetia.stuckyi.common.view.OpenSourceLicenseActivity
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerFragment
import com.quavetia.stuckyi.presentation.audio.AudioMarkFragment
import com.quavetia.stuckyi.presentation.audio.EpidemicGuideFragment
import com.quavetia.stuckyi.presentation.audio.MusicSpeedFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionMenuFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipArrangeFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipAudioAmpFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipBlendFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipMaskFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipOpacityFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipRotateFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipSpeedFragment
import com.quavetia.stuckyi.presentation.editor.template.list.TemplateListActivity
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustFragment
import com.quavetia.stuckyi.presentation.setting.PrivacyActivity
import com.quavetia.stuckyi.presentation.setting.UsageActivity
import com.quavetia.stuckyi.presentation.audio.AudioDetailFragment
import com.quavetia.stuckyi.presentation.setting.SettingActivity
import com.quavetia.stuckyi.presentation.setting.SettingViewModelModule
import com.quavetia.stuckyi.presentation.store.detail.ActivityDetailViewModelModule
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.seeall.ActivityModule as StoreSeeAllActivityModule
import com.quavetia.stuckyi.presentation.store.seeall.FragmentModule as StoreSeeAllFragmentModule
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagActivity
import com.quavetia.stuckyi.presentation.loader.MediaListFragment
import com.quavetia.stuckyi.presentation.splash.IntentFilterLauncherActivity
import com.quavetia.stuckyi.presentation.splash.SchemeLauncherActivity
import com.quavetia.stuckyi.presentation.splash.SplashModule2
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListFragment
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListFragment2
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListModule
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListModule2
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountListFragment
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountModule
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingActivity
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingFragment
import com.quavetia.stuckyi.presentation.bridge.BridgeChooserFragment
import com.quavetia.stuckyi.presentation.loader.WidgetSolver
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.ViewModelModule as MainActivityViewModelModule
import dagger.Binds
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import com.quavetia.stuckyi.presentation.style.StyleViewModelModule
import com.quavetia.stuckyi.presentation.style.StyleFragment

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
        TransitionFragmentSubcomponent::class,
        TemplateEditSubcomponent::class,
        TemplateVideoLoaderFragmentSubcomponent::class,
        ModuleSubcomponent::class,
    ]
)
/**
 * Abstract because Dagger only reads these declarations and never implements or calls them. The
 * component that includes this module gets every map entry below. Each class key may be bound only
 * once in that component, so giving a screen a second entry, here or in another included module,
 * fails the build with a duplicate map key.
 */
abstract class ComponentModule {

    @Binds
    @IntoMap
    @ClassKey(SplashActivity::class)
    abstract fun bindSplashActivityInjector(builder: SplashActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * Same shape as the splash entry. The key is the exact class looked up on injection, so a
     * subclass of HomeActivity finds no factory here and needs an entry of its own.
     */
    @Binds
    @IntoMap
    @ClassKey(HomeActivity::class)
    abstract fun bindHomeActivityInjector(builder: HomeActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * ImageEditActivity uses a hand-written subcomponent, while SegmentationEditFragment and
     * ImageSegFragment from the same package use generated ones further down; all three are
     * separate keys in the one map.
     */
    @Binds
    @IntoMap
    @ClassKey(ImageEditActivity::class)
    abstract fun bindImageEditActivityInjector(builder: ImageEditActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * HelpActivity's entry; like the other hand-written ones, it only works while
     * HelpActivitySubcomponent stays in the subcomponents list.
     */
    @Binds
    @IntoMap
    @ClassKey(HelpActivity::class)
    abstract fun bindHelpActivityInjector(builder: HelpActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * The key class and the subcomponent's name differ: EditorTransitionFragment is served by
     * TransitionFragmentSubcomponent. The key must keep naming the fragment's exact class,
     * whatever the subcomponent is called.
     */
    @Binds
    @IntoMap
    @ClassKey(EditorTransitionFragment::class)
    abstract fun bindEditorTransitionFragmentInjector(builder: TransitionFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * Written out in full because TemplateEditFragment2 is not imported. A class with the same
     * simple name in another package would not match this key.
     */
    @Binds
    @IntoMap
    @ClassKey(com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment2::class)
    abstract fun bindTemplateEditFragmentInjector(builder: TemplateEditSubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * TemplateVideoLoaderFragment has this hand-written injector, while VideoLoaderFragment gets a
     * generated one further down. They are different keys, so neither screen ever gets the other's
     * modules.
     */
    @Binds
    @IntoMap
    @ClassKey(TemplateVideoLoaderFragment::class)
    abstract fun bindTemplateVideoLoaderFragmentInjector(builder: TemplateVideoLoaderFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * EditFavoriteFragment is injected by ModuleSubcomponent, while EditFavoritePageFragment has
     * its own generated entry below. The two are looked up separately and never resolved through
     * each other.
     */
    @Binds
    @IntoMap
    @ClassKey(EditFavoriteFragment::class)
    abstract fun bindEditFavoriteFragmentInjector(builder: ModuleSubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * Generates a subcomponent for ProjectFragment with both listed modules installed and binds
     * its factory in the same class-keyed map. Those modules live only in this subcomponent, so
     * ProductTemplateFragment has to name ProjectViewModelModule2 again to get the same bindings.
     */
    @ContributesAndroidInjector(modules = [ProjectViewModelModule2::class, ProjectFragmentBinding::class])
    abstract fun projectFragment(): ProjectFragment

    /**
     * The store tab follows the same pattern, with StoreViewModelModule and a nested module that
     * binds the tab as Fragment.
     */
    @ContributesAndroidInjector(modules = [StoreViewModelModule::class, StoreFragmentBinding::class])
    abstract fun storeFragment(): StoreFragment

    /**
     * MediaActivity gets only MediaActivityModule. The generated fragment subcomponents below are
     * siblings of this one under the component that includes this module, not its children. That
     * is why each editor fragment installs EditorFragmentViewModels itself rather than inheriting
     * it from the activity's injector.
     */
    @ContributesAndroidInjector(modules = [MediaActivityModule::class])
    abstract fun mediaActivity(): MediaActivity

    /**
     * From here, most editor screens pair their own binding module with EditorFragmentViewModels.
     * Each generated subcomponent installs its own copy of that module, so a binding scoped to one
     * screen's subcomponent is never visible to another.
     */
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

    /**
     * The caption screen installs the caption package's EditorViewModelModule. It is imported
     * under the alias AutoCaptionViewModelModule, so the unqualified EditorViewModelModule used
     * for bridgeStoreFragment is a different class.
     */
    @ContributesAndroidInjector(modules = [AutoCaptionFragmentBinding::class, AutoCaptionViewModelModule::class])
    abstract fun autoCaptionFragment(): AutoCaptionFragment

    /**
     * A map key need not be a fragment or activity: AnimationDataHolder is injected through the
     * same map, and its binding module decides what the instance is exposed as.
     */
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

    /**
     * The binding module is named after AudioListFragment2, not SoundPickerTabFragment. The map
     * key comes only from the return type, SoundPickerTabFragment.
     */
    @ContributesAndroidInjector(modules = [AudioListFragment2Binding::class, EditorFragmentViewModels::class])
    abstract fun soundPickerTabFragment(): SoundPickerTabFragment

    @ContributesAndroidInjector(modules = [AudioCategoryFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioCategoryFragment(): AudioCategoryFragment

    @ContributesAndroidInjector(modules = [ChooseAudioExtractFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun chooseAudioExtractFragment(): ChooseAudioExtractFragment

    @ContributesAndroidInjector(modules = [ReplaceVideoTrimFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun replaceVideoTrimFragment(): ReplaceVideoTrimFragment

    /**
     * VideoLoaderFragment is a different key from TemplateVideoLoaderFragment's hand-written
     * entry, so the two loaders are configured independently.
     */
    @ContributesAndroidInjector(modules = [VideoLoaderFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun videoLoaderFragment(): VideoLoaderFragment

    @ContributesAndroidInjector(modules = [FilterEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun filterEditorFragment(): FilterEditorFragment

    /**
     * Reuses ProjectViewModelModule2 from ProjectFragment's injector, paired with its own binding
     * module instead of EditorFragmentViewModels.
     */
    @ContributesAndroidInjector(modules = [ProductTemplateFragmentBinding::class, ProjectViewModelModule2::class])
    abstract fun productTemplateFragment(): ProductTemplateFragment

    @ContributesAndroidInjector(modules = [EffectFragment2Binding::class, EditorFragmentViewModels::class])
    abstract fun effectLayerChooserFragment(): EffectLayerChooserFragment

    @ContributesAndroidInjector(modules = [DecorationEditFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun decorationEditFragment(): DecorationEditFragment

    /**
     * Both segmentation fragments install SegmentationViewModelModule, each in its own
     * subcomponent, rather than the editor's shared view model module.
     */
    @ContributesAndroidInjector(modules = [SegmentationEditFragmentBinding::class, SegmentationViewModelModule::class])
    abstract fun segmentationEditFragment(): SegmentationEditFragment

    @ContributesAndroidInjector(modules = [ImageSegFragmentBinding::class, SegmentationViewModelModule::class])
    abstract fun imageSegFragment(): ImageSegFragment

    /**
     * Three modules here: besides the editor view models, EpidemicLicenseModule is installed, as
     * it also is for StoreDetailFragment2. Each screen gets those bindings in its own
     * subcomponent.
     */
    @ContributesAndroidInjector(modules = [AudioSelectFragmentBinding::class, EditorFragmentViewModels::class, EpidemicLicenseModule::class])
    abstract fun audioSelectFragment(): AudioSelectFragment

    /**
     * The account dialog takes its own EpidemicAccountDialogModule and none of the editor view
     * models.
     */
    @ContributesAndroidInjector(modules = [EpidemicAccountDialogBinding::class, EpidemicAccountDialogModule::class])
    abstract fun epidemicAccountDialog(): EpidemicAccountDialog

    @ContributesAndroidInjector(modules = [PipEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipEditorFragment(): PipEditorFragment

    @ContributesAndroidInjector(modules = [PipArrangeFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipArrangeFragment(): PipArrangeFragment

    @ContributesAndroidInjector(modules = [PipBlendFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipBlendFragment(): PipBlendFragment

    @ContributesAndroidInjector(modules = [PipMaskFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipMaskFragment(): PipMaskFragment

    @ContributesAndroidInjector(modules = [TrackMotionFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun trackMotionFragment(): TrackMotionFragment

    @ContributesAndroidInjector(modules = [TrackMotionMenuFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun trackMotionMenuFragment(): TrackMotionMenuFragment

    @ContributesAndroidInjector(modules = [DecoChooserFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun decoChooserFragment(): DecoChooserFragment

    @ContributesAndroidInjector(modules = [EffectAdjustFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun effectAdjustFragment(): EffectAdjustFragment

    @ContributesAndroidInjector(modules = [FavoriteProjectFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun favoriteProjectFragment(): FavoriteProjectFragment

    /**
     * ColorPickerFragment comes from the common view package but is still injected with the
     * editor's view model module.
     */
    @ContributesAndroidInjector(modules = [ColorPickerFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun colorPickerFragment(): ColorPickerFragment

    /** The store item detail pages (StoreDetailPagerAdapter); their view model and licence popup come from EpidemicLicenseModule. */
    @ContributesAndroidInjector(modules = [StoreDetailFragment2Binding::class, EpidemicLicenseModule::class])
    abstract fun storeDetailFragment2(): StoreDetailFragment2

    /** The favourites editor's pages; their EditFavoriteViewModel is the parent fragment's (ParentViewModelModule). */
    @ContributesAndroidInjector(modules = [EditFavoriteFragment2Binding::class, ParentViewModelModule::class])
    abstract fun editFavoritePageFragment(): EditFavoritePageFragment

    /** The audio editor's fade panel (AudioEditorFragment shows it as a child). */
    @ContributesAndroidInjector(modules = [AudioFadeFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioFadeFragment(): AudioFadeFragment


    /** The TTS guide dialog (TtsModule's LazyFragmentProvider<TtsInfoDialog>). */
    @ContributesAndroidInjector
    abstract fun ttsInfoDialog(): TtsInfoDialog

    /** The TTS request's progress dialog (TtsModule's LazyFragmentProvider<TtsProgressDialog>). */
    @ContributesAndroidInjector
    abstract fun ttsProgressDialog(): TtsProgressDialog


    /**
     * The audio panels below repeat the editor pattern: one nested or separate binding module plus
     * EditorFragmentViewModels each.
     */
    @ContributesAndroidInjector(modules = [AudioMarkFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioMarkFragment(): AudioMarkFragment

    @ContributesAndroidInjector(modules = [MusicSpeedFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun musicSpeedFragment(): MusicSpeedFragment

    @ContributesAndroidInjector(modules = [AudioExtractFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun audioExtractFragment(): AudioExtractFragment

    @ContributesAndroidInjector(modules = [PipAudioAmpFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipAudioAmpFragment(): PipAudioAmpFragment

    @ContributesAndroidInjector(modules = [PipOpacityFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipOpacityFragment(): PipOpacityFragment

    @ContributesAndroidInjector(modules = [PipRotateFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipRotateFragment(): PipRotateFragment

    @ContributesAndroidInjector(modules = [PipSpeedFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun pipSpeedFragment(): PipSpeedFragment

    @ContributesAndroidInjector(modules = [MediaMaskFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mediaMaskFragment(): MediaMaskFragment

    @ContributesAndroidInjector(modules = [BackgroundEditorFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun backgroundEditorFragment(): BackgroundEditorFragment

    /**
     * StyleFragment installs StyleViewModelModule instead of the editor's view model module.
     */
    @ContributesAndroidInjector(modules = [StyleFragmentBinding::class, StyleViewModelModule::class])
    abstract fun styleFragment(): StyleFragment

    /**
     * VoiceChangeFragment takes ViewModelProviderModule rather than EditorFragmentViewModels, so
     * its view models come from that module's bindings alone.
     */
    @ContributesAndroidInjector(modules = [VoiceChangeFragmentBinding::class, ViewModelProviderModule::class])
    abstract fun voiceChangeFragment(): VoiceChangeFragment

    /**
     * FilterEditFragment and FilterEditorFragment are separate keys with different view model
     * modules; renaming either must keep its own entry.
     */
    @ContributesAndroidInjector(modules = [FilterEditFragmentBinding::class, FilterEditViewModelModule::class])
    abstract fun filterEditFragment(): FilterEditFragment

    @ContributesAndroidInjector(modules = [MosaicChooserFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mosaicChooserFragment(): MosaicChooserFragment

    @ContributesAndroidInjector(modules = [StoreItemFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun storeItemFragment(): StoreItemFragment

    /**
     * No modules: the generated subcomponent offers only the fragment instance and whatever the
     * parent component provides. Any injected field of EpidemicGuideFragment must be satisfiable
     * from there, or the build fails.
     */
    @ContributesAndroidInjector
    abstract fun epidemicGuideFragment(): EpidemicGuideFragment

    /**
     * The same limit holds for the module-less activities that follow: only parent bindings reach
     * them.
     */
    @ContributesAndroidInjector
    abstract fun privacyActivity(): PrivacyActivity

    @ContributesAndroidInjector
    abstract fun usageActivity(): UsageActivity

    @ContributesAndroidInjector
    abstract fun openSourceLicenseActivity(): OpenSourceLicenseActivity

    @ContributesAndroidInjector
    abstract fun simpleWebViewActivity(): SimpleWebViewActivity

    @ContributesAndroidInjector
    abstract fun templateListActivity(): TemplateListActivity
    /**
     * Settings gets a Fragment-style binding module plus SettingViewModelModule in its own
     * subcomponent.
     */
    @ContributesAndroidInjector(modules = [SettingActivityBinding::class, SettingViewModelModule::class])
    abstract fun settingActivity(): SettingActivity

    /**
     * StoreSeeAllActivityModule and StoreSeeAllFragmentModule are import aliases for the seeall
     * package's ActivityModule and FragmentModule, whose plain names would otherwise collide.
     */
    @ContributesAndroidInjector(modules = [StoreSeeAllActivityBinding::class, StoreSeeAllActivityModule::class])
    abstract fun storeSeeAllActivity(): StoreSeeAllActivity

    @ContributesAndroidInjector(modules = [StoreSeeAllFragmentBinding::class, StoreSeeAllFragmentModule::class])
    abstract fun storeSeeAllFragment(): StoreSeeAllFragment

    @ContributesAndroidInjector(modules = [StoreItemDetailActivityBinding::class, ActivityDetailViewModelModule::class])
    abstract fun storeItemDetailActivity(): StoreItemDetailActivity

    /**
     * The audio detail screen installs AudioViewModelModule3, not the editor's view model module.
     */
    @ContributesAndroidInjector(modules = [AudioDetailFragmentBinding::class, AudioViewModelModule3::class])
    abstract fun audioDetailFragment(): AudioDetailFragment

    @ContributesAndroidInjector(modules = [BridgeListFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun bridgeListFragment(): BridgeListFragment

    @ContributesAndroidInjector(modules = [MediaListFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun mediaListFragment(): MediaListFragment

    /**
     * The list activity has no modules, while its two fragments below each install their own list
     * module version.
     */
    @ContributesAndroidInjector
    abstract fun storeItemListActivity(): StoreItemListActivity

    @ContributesAndroidInjector(modules = [StoreItemListFragmentBinding::class, StoreItemListModule::class])
    abstract fun storeItemListFragment(): StoreItemListFragment

    @ContributesAndroidInjector(modules = [StoreItemListFragment2Binding::class, StoreItemListModule2::class])
    abstract fun storeItemListFragment2(): StoreItemListFragment2

    @ContributesAndroidInjector
    abstract fun templateTagActivity(): TemplateTagActivity

    /**
     * Both launcher activities install SplashModule2, each in a separate subcomponent, so nothing
     * bound there is shared between the two launches.
     */
    @ContributesAndroidInjector(modules = [SchemeLauncherActivityBinding::class, SplashModule2::class])
    abstract fun schemeLauncherActivity(): SchemeLauncherActivity

    @ContributesAndroidInjector(modules = [IntentFilterLauncherActivityBinding::class, SplashModule2::class])
    abstract fun intentFilterLauncherActivity(): IntentFilterLauncherActivity

    @ContributesAndroidInjector
    abstract fun epidemicAccountSettingActivity(): EpidemicAccountSettingActivity

    /**
     * Only the setting fragment gets EpidemicAccountModule; the account activity and list fragment
     * around it rely on parent bindings alone.
     */
    @ContributesAndroidInjector(modules = [EpidemicAccountSettingFragmentBinding::class, EpidemicAccountModule::class])
    abstract fun epidemicAccountSettingFragment(): EpidemicAccountSettingFragment

    @ContributesAndroidInjector
    abstract fun epidemicAccountListFragment(): EpidemicAccountListFragment

    /**
     * WidgetSolver is injected through the map like a fragment, with the editor view models
     * installed.
     */
    @ContributesAndroidInjector(modules = [WidgetSolverBinding::class, EditorFragmentViewModels::class])
    abstract fun widgetSolver(): WidgetSolver

    @ContributesAndroidInjector(modules = [BridgeChooserFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun bridgeChooserFragment(): BridgeChooserFragment

    /**
     * The return type is written as unnamed.StoreSeeAllFragment because the plain name
     * StoreSeeAllFragment refers to the imported seeall class. This therefore adds a second,
     * distinct map key, not a duplicate of storeSeeAllFragment's entry. EditorViewModelModule here
     * is not the one imported under the caption alias.
     */
    @ContributesAndroidInjector(modules = [BridgeStoreFragmentBinding::class, EditorViewModelModule::class])
    abstract fun bridgeStoreFragment(): unnamed.StoreSeeAllFragment

    /**
     * MainActivityViewModelModule is the import alias for the root package's ViewModelModule.
     */
    @ContributesAndroidInjector(modules = [MainActivityBinding::class, MainActivityViewModelModule::class])
    abstract fun mainActivity(): MainActivity

    /**
     * Its binding module is the nested class just below. Dagger only needs the class reference,
     * whether the module is nested here or stands alone.
     */
    @ContributesAndroidInjector(modules = [PreviewPlayerFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun previewPlayerFragment(): PreviewPlayerFragment

    @Module
    abstract class PreviewPlayerFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: PreviewPlayerFragment): Fragment
    }

    /**
     * ProjectFragment's counterpart; its Fragment binding serves ProjectViewModelModule2 inside
     * the project tab's subcomponent only.
     */
    @Module
    abstract class ProjectFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: ProjectFragment): Fragment
    }

    /**
     * Same role for the store tab.
     */
    @Module
    abstract class StoreFragmentBinding {
        /**
         * The parameter must be StoreFragment, the type seeded into that subcomponent, or the
         * Fragment binding has no source.
         */
        @Binds
        abstract fun bindFragment(fragment: StoreFragment): Fragment
    }

    // export (p2): the editor's export settings panel
    @ContributesAndroidInjector(modules = [ExportResolutionFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun exportResolutionFragment(): ExportResolutionFragment
    /** The editor's cover page: its view models come from the activity's store (CoverViewModelModule3). */
    @ContributesAndroidInjector(modules = [CoverFragmentBinding::class, com.quavetia.stuckyi.presentation.cover.CoverViewModelModule3::class])
    abstract fun coverFragment(): com.quavetia.stuckyi.presentation.cover.CoverFragment

    /**
     * Binds the cover page twice, as Fragment and as LifecycleOwner, both to the one injected
     * instance.
     */
    @Module
    abstract class CoverFragmentBinding {
        /**
         * Needed because CoverFragment is named only by its full path, so the binding must spell
         * that same class.
         */
        @Binds
        abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.cover.CoverFragment): Fragment

        /** The cover page's TemplateLoader follows the page's lifecycle. */
        @Binds
        abstract fun bindLifecycleOwner(fragment: com.quavetia.stuckyi.presentation.cover.CoverFragment): androidx.lifecycle.LifecycleOwner
    }

    /** The chroma key menu of a PIP layer or a sticker: its EditorViewModel2 is the activity's (ChromakeyModule). */
    @ContributesAndroidInjector(modules = [ChromakeyFragmentBinding::class, com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyModule::class])
    abstract fun chromakeyFragment(): com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyFragment

    /**
     * Gives the chroma key subcomponent its Fragment binding; its other bindings come from
     * ChromakeyModule.
     */
    @Module
    abstract class ChromakeyFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyFragment): Fragment
    }

    /** The sound sub menu's recording screen (q7). */
    @ContributesAndroidInjector(modules = [EditorAudioFragmentBinding::class, EditorFragmentViewModels::class])
    abstract fun editorAudioFragment(): com.quavetia.stuckyi.presentation.audio.EditorAudioFragment

    /**
     * The recording screen's Fragment binding, installed beside EditorFragmentViewModels.
     */
    @Module
    abstract class EditorAudioFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.audio.EditorAudioFragment): Fragment
    }

    /** The cover page's photo trim dialog (q7): its view models come from the activity's store. */
    @ContributesAndroidInjector(modules = [CoverDialogFragmentBinding::class, com.quavetia.stuckyi.presentation.cover.CoverViewModelModule3::class])
    abstract fun coverDialogFragment(): com.quavetia.stuckyi.presentation.cover.CoverDialogFragment

    /**
     * The trim dialog reuses CoverViewModelModule3 with its own Fragment binding.
     */
    @Module
    abstract class CoverDialogFragmentBinding {
        /**
         * Here Fragment resolves to the CoverDialogFragment being injected.
         */
        @Binds
        abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.cover.CoverDialogFragment): Fragment
    }

    /** The cover page's edit page (fit / fill): its view models come from the activity's store (CoverModule). */
    @ContributesAndroidInjector(modules = [CoverEditFragmentBinding::class, com.quavetia.stuckyi.presentation.cover.CoverModule::class])
    abstract fun coverEditFragment(): com.quavetia.stuckyi.presentation.cover.CoverEditFragment

    /**
     * The edit page pairs this Fragment binding with CoverModule instead of CoverViewModelModule3.
     */
    @Module
    abstract class CoverEditFragmentBinding {
        /**
         * Binds the CoverEditFragment instance as Fragment within the edit page's subcomponent
         * only.
         */
        @Binds
        abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.cover.CoverEditFragment): Fragment
    }
}
