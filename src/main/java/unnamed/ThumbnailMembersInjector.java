package unnamed;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

/**
 * Field setters for ThumbnailFragment. viewModel takes a TextEditorViewModel and secondViewModel
 * an EditorViewModel2, so the two cannot be swapped.
 */
public final class ThumbnailMembersInjector implements MembersInjector<ThumbnailFragment> {
  public static void injectDependency(ThumbnailFragment instance,
      AnalyticsDispatcher dependency) {
    instance.analyticsDispatcher = dependency;
  }

  public static void injectViewModel(ThumbnailFragment instance, TextEditorViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectSecondViewModel(ThumbnailFragment instance,
      EditorViewModel2 secondViewModel) {
    instance.secondViewModel = secondViewModel;
  }
}
