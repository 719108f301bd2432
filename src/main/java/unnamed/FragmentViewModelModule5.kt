/*
 * Dagger module that provides five view models to a fragment. Each one is taken from a
 * ViewModelProvider scoped to the fragment's activity rather than to the fragment itself. This
 * means fragments in the same activity get the same instance, and all of them are created through
 * the shared ViewModelFactory.
 */
package unnamed

import javax.inject.Provider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

/**
 * The included ViewModelBindings module supplies the bindings that ViewModelFactory depends on.
 */
@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule5 {

	@Module
	companion object {
		/**
		 * requireActivity() throws if the fragment is not yet attached, so this can only be
		 * resolved after attachment.
		 */
		@Provides
		@JvmStatic
		fun provideFirstViewModel(
			fragment: Fragment,
			viewModelFactory: ViewModelFactory
		): SessionViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
			.get(SessionViewModel::class.java)

			@Provides
			@JvmStatic
			fun provideSecondViewModel(
				fragment: Fragment,
				viewModelFactory: ViewModelFactory
			): StickerViewModel2 = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
				.get(StickerViewModel2::class.java)

				@Provides
				@JvmStatic
				fun provideThirdViewModel(
					fragment: Fragment,
					viewModelFactory: ViewModelFactory
				): TextEditorViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
					.get(TextEditorViewModel::class.java)

					@Provides
					@JvmStatic
					fun provideFourthViewModel(
						fragment: Fragment,
						viewModelFactory: ViewModelFactory
					): TextMenuViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
						.get(TextMenuViewModel::class.java)

						@Provides
						@JvmStatic
						fun provideFifthViewModel(
							fragment: Fragment,
							viewModelFactory: ViewModelFactory
						): EditorViewModel2 = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
							.get(EditorViewModel2::class.java)
	}
}
