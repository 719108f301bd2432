/*
 * Dagger module that supplies the TTS screen's view models and the providers for its guide and
 * progress dialogs.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

/**
 * TTS 기능 Dagger 모듈
 */
@Module(includes = [ViewModelBindings::class])
abstract class TtsModule {
    @Module
    companion object {
        /**
         * Scoped to the fragment itself, so this TtsViewModel lives in that fragment's own
         * ViewModel store.
         */
        @Provides
        @JvmStatic
        fun provideTtsStateViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TtsViewModel =
            ViewModelProviders.of(fragment, viewModelFactory).get(TtsViewModel::class.java)

        /**
         * Scoped to the host activity, so each fragment of that activity gets the same
         * TextEditorViewModel instance.
         */
        @Provides
        @JvmStatic
        fun provideTtsViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextEditorViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TextEditorViewModel::class.java)

        /**
         * Also activity-scoped, which gives one shared EditorViewModel2 for the whole activity.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @Provides
        @JvmStatic
        fun provideTtsGuide(): LazyFragmentProvider<TtsInfoDialog> {
            // The tag string and TtsGuideProvider are handed to LazyFragmentProvider, and
            // TtsGuideProvider builds the dialog.
            return LazyFragmentProvider("ttsGuide", TtsGuideProvider)
        }

        @Provides
        @JvmStatic
        fun provideTtsProgress(): LazyFragmentProvider<TtsProgressDialog> {
            // Same pattern, with TtsProgressProvider building the progress dialog.
            return LazyFragmentProvider("ttsProgress", TtsProgressProvider)
        }
    }
}
