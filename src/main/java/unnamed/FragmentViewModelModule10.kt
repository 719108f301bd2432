/*
 * Supplies Dagger with ViewModels taken from the host activity of an injected Fragment, plus lazy
 * holders for three dialogs. Each ViewModel provider asks the activity's ViewModelStore through
 * the shared ViewModelFactory, so fragments in the same activity receive one instance per class.
 * Each dialog provider wraps a supplier and a tag in a LazyFragmentProvider. The graph must supply
 * a Fragment that is already attached when these providers run.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicFailureDialogFragment
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.SplashPopupViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

/**
 * Including ViewModelBindings means any component that installs this module also gets that
 * module's bindings.
 */
@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule10 {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideAudioViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SoundPickerViewModel {
            // The activity is the ViewModelStoreOwner, so the factory builds the ViewModel only on
            // the first request and later requests get the stored one. requireActivity throws
            // IllegalStateException if the fragment is not attached, so injection must happen
            // after attach.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(SoundPickerViewModel::class.java)
        }
        @Provides
        @JvmStatic
        fun provideBridgeViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): BridgeViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(BridgeViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideUserViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerViewModel2 {
            // The lookup is the same activity-scoped one as above. Dagger binds this method by its
            // return type, StickerViewModel2, not by its name.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StickerViewModel2::class.java)
        }
        @Provides
        @JvmStatic
        fun provideAdjustViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EffectAdjustViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EffectAdjustViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideEpidemicSettingHolder(): LazyFragmentProvider<EpidemicFailureDialogFragment> {
            // The lambda is stored, not called, so the dialog is not built while the graph is
            // being provisioned. The tag gives the holder a fixed name for this dialog.
            return LazyFragmentProvider(
                supplier = { EpidemicFailureDialogFragment.create() },
                tag = "epidemicAccountSetting"
            )
        }

        @Provides
        @JvmStatic
        fun provideLicensePopupHolder(): LazyFragmentProvider<EpidemicLicenseDialog> {
            // The method reference acts as the supplier just like a lambda does: newInstance runs
            // only when the holder invokes it.
            return LazyFragmentProvider(
                supplier = EpidemicLicenseDialog.Companion::newInstance,
                tag = "EpidemicLicensePopupExportFragment"
            )
        }
        /**
         * Without a scope annotation, Dagger calls this method on every injection. The
         * ViewModelStore still returns the same FilterViewModel each time.
         */
        @Provides
        @JvmStatic
        fun provideCounterViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): FilterViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(FilterViewModel::class.java)
        }
        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }


        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SplashPopupViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(SplashPopupViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTrackerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StickerTrimViewModel::class.java)
        }


        @Provides
        @JvmStatic
        fun provideVideoLoaderHolder(): LazyFragmentProvider<VideoLoaderDialog> {
            // Each time the supplier runs, it builds a new dialog that the user cannot cancel and
            // that dismisses itself on completion.
            return LazyFragmentProvider(
                supplier = { VideoLoaderDialog.create(canCancel = false, autoDismissOnComplete = true) },
                tag = "videoLoader"
            )
        }

        @Provides
        @JvmStatic
        fun provideHolderViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MediaPickerViewModel {
            // MediaPickerViewModel is shared at activity level, like the others, so state set by
            // one fragment is visible to sibling fragments.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(MediaPickerViewModel::class.java)
        }
    }
}
