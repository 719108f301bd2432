/*
 * Dagger modules for the media editor: one gives the activity its EditorViewModel2, one supplies
 * view models to any editor fragment, and many small modules each bind one fragment class to
 * Fragment so those providers can serve it. Every view model provider goes through
 * ViewModelProviders with the injected ViewModelFactory; most key the lookup on the fragment's
 * activity, a few on the fragment itself, and that choice decides which instances are shared. Two
 * companions also hand out lazy providers for EpidemicFailureDialogFragment and
 * EpidemicLicenseDialog.
 */
package unnamed

import com.quavetia.stuckyi.presentation.editor.caption.AutoCaptionFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.AudioFadeEditor
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicFailureDialogFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageSegFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationEditFragment
import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.ResourceViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.UndoRedoViewModel
import com.quavetia.stuckyi.presentation.viewmodel.SplashPopupViewModel
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

/**
 * The editor screen's own bindings: MediaActivity gets the EditorViewModel2 kept in its
 * ViewModelStore. Its fragments have their injectors beside it (ComponentModule): the activity's
 * injector hands them on, and each gets the same instance through [EditorFragmentViewModels].
 */
@Module
abstract class MediaActivityModule {

    @Binds
    abstract fun bindActivity(activity: MediaActivity): FragmentActivity

    @Module
    companion object {

        /**
         * ViewModelProviders.of(activity, factory)[class] returns the EditorViewModel2 already in
         * the activity's store or, on the first request, creates one with the factory; the factory
         * is not consulted again for later requests, so it cannot affect an existing instance.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(activity, viewModelFactory)[EditorViewModel2::class.java]
    }
}

/**
 * The view models an editor fragment shares with its activity (kept in the activity's
 * ViewModelStore, so every fragment of one editor gets the same instance), and the sub menu's
 * own MenuViewModel (kept in the fragment's store). The fragment comes from its binding module.
 */
@Module
abstract class EditorFragmentViewModels {

    /**
     * Each provider here takes Fragment, which a per-fragment *Binding module below supplies; any
     * of them requested in a component with no Fragment binding fails Dagger's compile-time check.
     */
    @Module
    companion object {

        /**
         * requireActivity throws IllegalStateException if the fragment is not attached to an
         * activity when injection runs, and the same holds for every provider that calls it.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]

        /**
         * An instance in the activity's store survives configuration changes and a fragment being
         * replaced, and is cleared only when that store is, so state held here outlives any single
         * editor fragment.
         */
        @Provides
        @JvmStatic
        fun provideEditorRatioViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorRatioViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorRatioViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideResourceViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): ResourceViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[ResourceViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideUndoRedoViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): UndoRedoViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[UndoRedoViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideMosaicViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MosaicViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[MosaicViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideTextEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextEditorViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[TextEditorViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideAnimationViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): AnimationViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[AnimationViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideMotionViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MotionViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[MotionViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideSoundPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SoundPickerViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[SoundPickerViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideEffectAdjustViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EffectAdjustViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EffectAdjustViewModel::class.java]

        /**
         * This provider supplies FavoritePanelViewModel, keyed by that class in the activity
         * store; Dagger matches bindings by return type, so the method name plays no part in
         * injection.
         */
        @Provides
        @JvmStatic
        fun provideEffectFragment(fragment: Fragment, viewModelFactory: ViewModelFactory): FavoritePanelViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[FavoritePanelViewModel::class.java]

        /**
         * The store lookup compiles only because AudioFadeEditor is a ViewModel subclass; like the
         * rest it is one instance per activity store.
         */
        @Provides
        @JvmStatic
        fun provideAudioFadeEditor(fragment: Fragment, viewModelFactory: ViewModelFactory): AudioFadeEditor =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[AudioFadeEditor::class.java]

        @Provides
        @JvmStatic
        fun provideStickerTrimViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerTrimViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StickerTrimViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideStickerViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StickerViewModel2::class.java]

        /**
         * Keyed on the fragment, so two sub menus alive at once get two MenuViewModels, and each
         * is cleared when its fragment is destroyed for good rather than with the activity.
         */
        @Provides
        @JvmStatic
        fun provideMenuViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MenuViewModel =
            ViewModelProviders.of(fragment, viewModelFactory)[MenuViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideFilterViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): FilterViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[FilterViewModel::class.java]

        @Provides
        @JvmStatic
        fun providePipTrimViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[PipTrimViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideVideoLoaderViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): VideoLoaderViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[VideoLoaderViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideMediaPlayViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MediaPlayViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[MediaPlayViewModel::class.java]

        /**
         * As with every activity-keyed provider here, whichever fragment asks first gets the
         * factory's new instance, and each later request receives that same instance.
         */
        @Provides
        @JvmStatic
        fun provideMediaPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MediaPickerViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[MediaPickerViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideTextMenuViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextMenuViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[TextMenuViewModel::class.java]

        /**
         * The store, not the module, holds the instance, so any fragment of the activity asking
         * for ColorPickerViewModel through any module gets this one.
         */
        @Provides
        @JvmStatic
        fun provideColorPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): ColorPickerViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[ColorPickerViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideBackgroundViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): BackgroundViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[BackgroundViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideBridgeViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): BridgeViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[BridgeViewModel::class.java]
    }
}

/** Each editor fragment as the `Fragment` its view model providers take. */
@Module
abstract class MediaFragmentBinding {
    /**
     * Lets the shared providers, which take Fragment, resolve to the MediaFragment being injected.
     */
    @Binds
    abstract fun bindFragment(fragment: MediaFragment): Fragment

    /** The editor's stack mediator and template loader follow the fragment's lifecycle. */
    @Binds
    abstract fun bindLifecycleOwner(fragment: MediaFragment): LifecycleOwner

    /** What only the editor's main fragment takes besides [EditorFragmentViewModels]. */
    @Module
    companion object {

        /**
         * Same lookup as the providers in EditorFragmentViewModels, so a SplashPopupViewModel
         * requested elsewhere through this activity's store is the same instance.
         */
        @Provides
        @JvmStatic
        fun provideSplashPopupViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SplashPopupViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[SplashPopupViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideSampleProjectViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SampleProjectViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[SampleProjectViewModel::class.java]

        /**
         * The method has no scope, so each injection builds a new LazyFragmentProvider;
         * newInstance is passed as a function reference, so no EpidemicFailureDialogFragment is
         * created here.
         */
        @Provides
        @JvmStatic
        fun provideEpidemicFailureDialog(): LazyFragmentProvider<EpidemicFailureDialogFragment> =
            LazyFragmentProvider("epidemicAccountSetting", EpidemicFailureDialogFragment::newInstance)

        /**
         * Passes the companion's newInstance unevaluated, as above; the two providers in this
         * companion use distinct strings.
         */
        @Provides
        @JvmStatic
        fun provideEpidemicLicenseDialog(): LazyFragmentProvider<EpidemicLicenseDialog> =
            LazyFragmentProvider("EpidemicLicensePopupExportFragment", EpidemicLicenseDialog.Companion::newInstance)
    }
}

@Module
abstract class EditorSingleMenuFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EditorSingleMenuFragment): Fragment
}

@Module
abstract class EditorRatioFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EditorRatioFragment): Fragment
}

@Module
abstract class ExportResolutionFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ExportResolutionFragment): Fragment
}

@Module
abstract class MediaOutlineFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MediaOutlineFragment): Fragment
}

@Module
abstract class MediaSpeedFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MediaSpeedFragment): Fragment
}

@Module
abstract class AudioAmplificationFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioAmplificationFragment): Fragment
}

@Module
abstract class RotateFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: RotateFragment): Fragment
}

@Module
abstract class AudioEditorFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioEditorFragment): Fragment
}

@Module
abstract class MosaicEditorFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: MosaicEditorFragment): Fragment
}

@Module
abstract class AutoCaptionFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AutoCaptionFragment): Fragment
}

@Module
abstract class AnimationDataHolderBinding {
    @Binds
    abstract fun bindFragment(fragment: AnimationDataHolder): Fragment
}

@Module
abstract class EffectTrimFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: EffectTrimFragment): Fragment
}

@Module
abstract class ViewBindingFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ViewBindingFragment): Fragment
}

/**
 * The bound class differs from the module's name; Dagger reads only the parameter and return
 * types, so the key provided is Fragment either way.
 */
@Module
abstract class EffectFragment2Binding {
    @Binds
    abstract fun bindFragment(fragment: EffectLayerChooserFragment): Fragment
}

@Module
abstract class DecorationEditFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: DecorationEditFragment): Fragment
}

@Module
abstract class SegmentationEditFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: SegmentationEditFragment): Fragment
}

@Module
abstract class ImageSegFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ImageSegFragment): Fragment
}

@Module
abstract class AudioSelectFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioSelectFragment): Fragment
}

@Module
abstract class EpidemicLicenseDialogBinding {
    @Binds
    abstract fun bindFragment(fragment: EpidemicLicenseDialog): Fragment
}

@Module
abstract class EpidemicAccountDialogBinding {
    @Binds
    abstract fun bindFragment(fragment: EpidemicAccountDialog): Fragment
}

/**
 * The licensed music's account prompt: its count is kept in the activity's view model store; its
 * button opens the account setting dialog.
 */
@Module
abstract class EpidemicAccountDialogModule {

    /**
     * Provides the same key as MediaFragmentBinding's companion,
     * LazyFragmentProvider<EpidemicFailureDialogFragment>, with the same arguments; a component
     * holding both modules would have that key twice, which Dagger rejects as a duplicate binding.
     */
    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideAccountSettingDialog(): LazyFragmentProvider<EpidemicFailureDialogFragment> =
            LazyFragmentProvider("epidemicAccountSetting", EpidemicFailureDialogFragment::newInstance)

        /**
         * The dialog must be attached to an activity when injected, or requireActivity throws
         * IllegalStateException.
         */
        @Provides
        @JvmStatic
        fun provideEpidemicPopupViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EpidemicPopupViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EpidemicPopupViewModel::class.java]
    }
}

@Module
abstract class TextEditorFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TextEditorFragment): Fragment
}

@Module
abstract class TextKeyboardFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TextKeyboardFragment): Fragment
}

@Module
abstract class DecorationTextFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: DecorationTextFragment): Fragment
}

@Module
abstract class TextStyleFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TextStyleFragment): Fragment
}

@Module
abstract class TextFontFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: TextFontFragment): Fragment
}

@Module
abstract class DecorationItemListFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: DecorationItemListFragment): Fragment
}

@Module
abstract class AudioListFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioListFragment): Fragment
}

/**
 * SoundPickerTabFragment, not a class named after the module, is what this binds; injecting it
 * makes the shared providers see it as Fragment.
 */
@Module
abstract class AudioListFragment2Binding {
    @Binds
    abstract fun bindFragment(fragment: SoundPickerTabFragment): Fragment
}

@Module
abstract class AudioCategoryFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: AudioCategoryFragment): Fragment
}

@Module
abstract class ChooseAudioExtractFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ChooseAudioExtractFragment): Fragment
}

@Module
abstract class ReplaceVideoTrimFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ReplaceVideoTrimFragment): Fragment
}

@Module
abstract class VideoLoaderFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: VideoLoaderFragment): Fragment
}

@Module
abstract class FilterEditorFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: FilterEditorFragment): Fragment
}

@Module
abstract class ProductTemplateFragmentBinding {
    @Binds
    abstract fun bindFragment(fragment: ProductTemplateFragment): Fragment

    /** The template tab's list (its own ViewModelStore); the home's view models come from ProjectViewModelModule2. */
    @Module
    companion object {
        /**
         * Because the store is the fragment's, each ProductTemplateFragment instance has its own
         * TemplateListViewModel, which survives configuration changes with that fragment and is
         * cleared when it is destroyed for good.
         */
        @Provides
        @JvmStatic
        fun provideTemplateListViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TemplateListViewModel =
            ViewModelProviders.of(fragment, viewModelFactory)[TemplateListViewModel::class.java]
    }
}
