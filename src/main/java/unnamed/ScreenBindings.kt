/*
 * Dagger modules that each tell a screen's graph which concrete fragment or activity to hand out
 * when a binding asks for a broader type: Fragment, FragmentActivity, SplashActivity or
 * LifecycleOwner. Every @Binds method is abstract and has no body; Dagger generates the code and
 * returns the very instance it was given for the parameter, so no new screen object is made. A
 * component that installs one of these modules can satisfy providers written against Fragment
 * without knowing which screen it is. Only BridgeChooserFragmentBinding adds a provider of its
 * own, which reads a view model from the hosting activity.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quavetia.stuckyi.presentation.setting.SettingActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllActivity
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.presentation.audio.AudioDetailFragment
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerFragment
import com.quavetia.stuckyi.presentation.audio.AudioMarkFragment
import com.quavetia.stuckyi.presentation.audio.AudioFadeFragment
import com.quavetia.stuckyi.presentation.store.detail.StoreDetailFragment2
import com.quavetia.stuckyi.presentation.audio.MusicSpeedFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionMenuFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipArrangeFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipBlendFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipMaskFragment
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipAudioAmpFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipOpacityFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipRotateFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipSpeedFragment
import com.quavetia.stuckyi.presentation.loader.MediaListFragment
import com.quavetia.stuckyi.presentation.splash.IntentFilterLauncherActivity
import com.quavetia.stuckyi.presentation.splash.SchemeLauncherActivity
import com.quavetia.stuckyi.presentation.splash.SplashActivity
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingFragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.bridge.BridgeChooserFragment
import com.quavetia.stuckyi.presentation.loader.WidgetSolver
import androidx.lifecycle.LifecycleOwner
import dagger.Binds
import dagger.Module
import dagger.Provides
import com.quavetia.stuckyi.presentation.style.StyleFragment

/** Each screen of ComponentModule that takes view models from its activity, as the `Fragment` their providers take. */
@Module
abstract class PipEditorFragmentBinding {
    /**
     * The parameter type must be a subtype of the return type or Dagger's processor rejects the
     * method; two modules that both bind Fragment in one component are a duplicate-binding error,
     * so each of these goes into its own screen's graph.
     */
    @Binds
    abstract fun bindFragment(fragment: PipEditorFragment): Fragment
}

@Module
abstract class PipArrangeFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipArrangeFragment): Fragment
}

@Module
abstract class PipBlendFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipBlendFragment): Fragment
}

@Module
abstract class PipMaskFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipMaskFragment): Fragment
}

@Module
abstract class TrackMotionFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TrackMotionFragment): Fragment
}

@Module
abstract class TrackMotionMenuFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TrackMotionMenuFragment): Fragment
}

@Module
abstract class DecoChooserFragmentBinding {
    /**
     * DecoChooserFragment has no import, so the name resolves to the class in this package; the
     * same holds for FavoriteProjectFragment, MediaLoaderFragment, AudioExtractFragment and the
     * other unimported screens here.
     */
    @Binds
    abstract fun bindFragment(fragment: DecoChooserFragment): Fragment
}

@Module
abstract class EffectAdjustFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EffectAdjustFragment): Fragment
}

@Module
abstract class FavoriteProjectFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: FavoriteProjectFragment): Fragment
}

@Module
abstract class StoreDetailFragment2Binding {
    @Binds
    abstract fun bindFragment(fragment: StoreDetailFragment2): Fragment
}

@Module
abstract class EditFavoriteFragment2Binding {
    /**
     * The module's name says EditFavoriteFragment2 but the bound type is EditFavoritePageFragment;
     * EditFavoriteFragment itself is bound by EditFavoriteFragmentBinding near the end.
     */
    @Binds
    abstract fun bindFragment(fragment: EditFavoritePageFragment): Fragment
}

@Module
abstract class AudioFadeFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioFadeFragment): Fragment
}

@Module
abstract class MediaLoaderFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MediaLoaderFragment): Fragment
}

@Module
abstract class ColorPickerFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ColorPickerFragment): Fragment
}

@Module
abstract class AudioMarkFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioMarkFragment): Fragment
}

@Module
abstract class MusicSpeedFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MusicSpeedFragment): Fragment
}

@Module
abstract class AudioExtractFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioExtractFragment): Fragment
}

@Module
abstract class StoreSeeAllFragmentBinding {
    /**
     * Binds the StoreSeeAllFragment imported from store.seeall; the bridge tab's page of the same
     * simple name is bound separately in BridgeStoreFragmentBinding.
     */
    @Binds
    abstract fun bindFragment(fragment: StoreSeeAllFragment): Fragment
}

@Module
abstract class AudioDetailFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioDetailFragment): Fragment
}

@Module
abstract class PipAudioAmpFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipAudioAmpFragment): Fragment
}

@Module
abstract class PipOpacityFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipOpacityFragment): Fragment
}

@Module
abstract class PipRotateFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipRotateFragment): Fragment
}

@Module
abstract class PipSpeedFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: PipSpeedFragment): Fragment
}

@Module
abstract class MediaMaskFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MediaMaskFragment): Fragment
}

@Module
abstract class BackgroundEditorFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: BackgroundEditorFragment): Fragment
}

@Module
abstract class StyleFragmentBinding {
    /**
     * One fragment instance serves two types here, so a provider asking for Fragment and one
     * asking for LifecycleOwner in this graph receive the same StyleFragment.
     */
    @Binds
    abstract fun bindFragment(fragment: StyleFragment): Fragment

    /** The style screen's template loader follows the fragment's lifecycle. */
    @Binds
    abstract fun bindLifecycleOwner(fragment: StyleFragment): LifecycleOwner
}

@Module
abstract class VoiceChangeFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: VoiceChangeFragment): Fragment
}

@Module
abstract class FilterEditFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: FilterEditFragment): Fragment
}

@Module
abstract class MosaicChooserFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MosaicChooserFragment): Fragment
}

@Module
abstract class StoreItemFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: StoreItemFragment): Fragment
}

@Module
abstract class BridgeListFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: BridgeListFragment): Fragment
}

@Module
abstract class MediaListFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MediaListFragment): Fragment
}

@Module
abstract class EpidemicAccountSettingFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EpidemicAccountSettingFragment): Fragment
}

@Module
abstract class WidgetSolverBinding {
    /**
     * WidgetSolver is bound as a Fragment, which Dagger accepts only when it extends Fragment.
     */
    @Binds
    abstract fun bindFragment(fragment: WidgetSolver): Fragment
}

/** The bridge tab of the picker; its store view model (this package's StoreViewModel) is kept in the activity's store. */
@Module
abstract class BridgeChooserFragmentBinding {
    /**
     * The provider in the companion below takes this binding's Fragment, so within this graph it
     * receives the BridgeChooserFragment itself.
     */
    @Binds
    abstract fun bindFragment(fragment: BridgeChooserFragment): Fragment

    @Module
    companion object {
        /**
         * The view model is keyed in the activity's ViewModelStore, so the factory creates it only
         * the first time and every later call from any fragment of the same activity gets that
         * instance back; requireActivity throws IllegalStateException if the fragment is not
         * attached when the provider runs.
         */
        @Provides
        @JvmStatic
        fun provideStoreViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StoreViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StoreViewModel::class.java]
    }
}

/** The bridge tab's store page (this package's StoreSeeAllFragment); EditorViewModelModule gives it the activity's StoreViewModel, the bridge tab's. */
@Module
abstract class BridgeStoreFragmentBinding {
    /**
     * The package name is written out because the simple name StoreSeeAllFragment is taken by the
     * store.seeall import, which wins over a class of this package.
     */
    @Binds
    abstract fun bindFragment(fragment: unnamed.StoreSeeAllFragment): Fragment
}

/** Each activity of ComponentModule whose view model module takes it as the `FragmentActivity`. */
@Module
abstract class SettingActivityBinding {
    /**
     * Only the type is widened: whatever asks for FragmentActivity in a graph with this module
     * gets this SettingActivity instance.
     */
    @Binds
    abstract fun bindActivity(activity: SettingActivity): FragmentActivity
}

@Module
abstract class StoreSeeAllActivityBinding {
    @Binds
    abstract fun bindActivity(activity: StoreSeeAllActivity): FragmentActivity
}

@Module
abstract class StoreItemDetailActivityBinding {
    @Binds
    abstract fun bindActivity(activity: StoreItemDetailActivity): FragmentActivity
}

@Module
abstract class MainActivityBinding {
    /**
     * The four activity modules each bind FragmentActivity, so no two of them can be installed in
     * the same component.
     */
    @Binds
    abstract fun bindActivity(activity: MainActivity): FragmentActivity
}

/** The launcher activities that open the app as SplashActivity does (SplashModule2 takes the SplashActivity). */
@Module
abstract class SchemeLauncherActivityBinding {
    /**
     * Dagger accepts this only if SchemeLauncherActivity extends SplashActivity; code injected
     * with a SplashActivity then receives the launcher activity.
     */
    @Binds
    abstract fun bindSplashActivity(activity: SchemeLauncherActivity): SplashActivity
}

@Module
abstract class IntentFilterLauncherActivityBinding {
    /**
     * Like the scheme launcher, this binding makes the intent-filter launcher the SplashActivity
     * of its graph.
     */
    @Binds
    abstract fun bindSplashActivity(activity: IntentFilterLauncherActivity): SplashActivity
}

@Module
abstract class EditorTransitionFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EditorTransitionFragment): Fragment
}

@Module
abstract class TemplateVideoLoaderFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TemplateVideoLoaderFragment): Fragment
}

@Module
abstract class TemplateEditFragment2Binding {
    /**
     * TemplateEditFragment2 is named by its full path with no import; the lifecycle binding below
     * names the same type, so both bindings hand out one instance.
     */
    @Binds
    abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment2): Fragment

    /** The template editor's TemplateLoader follows the fragment's lifecycle. */
    @Binds
    abstract fun bindLifecycleOwner(fragment: com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment2): androidx.lifecycle.LifecycleOwner
}

@Module
abstract class EditFavoriteFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EditFavoriteFragment): Fragment
}

@Module
abstract class StoreItemListFragmentBinding {
    /**
     * The two store item list screens are spelled out in full and bound in separate modules, so
     * each can be the Fragment of its own graph.
     */
    @Binds
    abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListFragment): Fragment
}

@Module
abstract class StoreItemListFragment2Binding {
    @Binds
    abstract fun bindFragment(fragment: com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListFragment2): Fragment
}
