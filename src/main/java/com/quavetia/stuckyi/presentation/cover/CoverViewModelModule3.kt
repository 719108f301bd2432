/*
 * Dagger module that supplies the ViewModels used by the cover screen. Each provider asks
 * ViewModelProviders for its ViewModel in the host Activity's scope, using the injected
 * ViewModelFactory. As a result, every fragment of the same Activity that injects one of these
 * types shares a single instance for as long as that Activity's ViewModelStore lives. The
 * providers are @JvmStatic methods on a companion object that is itself a @Module, so Dagger calls
 * them without creating the abstract outer class. Each provider needs a Fragment and a
 * ViewModelFactory to be bound in the component that installs this module.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.StickerViewModel2
import unnamed.ViewModelFactory

/**
 * Including ViewModelBindings brings its bindings into any component that installs this module.
 */
@Module(
    includes = [ViewModelBindings::class]
)
/**
 * The class is never instantiated. All bindings come from the companion object below.
 */
abstract class CoverViewModelModule3 {
    // 各 ViewModel は Activity スコープで取得する
    @Module
    companion object {

        /**
         * The fully qualified return type names the same CoverEditViewModel class in this package.
         */
        @Provides
        @JvmStatic
        fun provideCoverEditViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): com.quavetia.stuckyi.presentation.cover.CoverEditViewModel {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // injection must happen after attach. The get call is keyed by class, so later calls
            // in the same Activity return the existing instance.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(com.quavetia.stuckyi.presentation.cover.CoverEditViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideCoverTemplateViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): CoverTemplateViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(CoverTemplateViewModel::class.java)
        }

        /**
         * As with every provider here, the factory only matters the first time a type is requested
         * in an Activity's store.
         */
        @Provides
        @JvmStatic
        fun provideStickerViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StickerViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideStickerTrimViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StickerTrimViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTextEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextEditorViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TextEditorViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideAdjustViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EffectAdjustViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EffectAdjustViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideColorPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): ColorPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(ColorPickerViewModel::class.java)
        }

        /**
         * EditorViewModel2 is also Activity-scoped, so other screens in the same Activity see the
         * same instance.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }
    }
}
