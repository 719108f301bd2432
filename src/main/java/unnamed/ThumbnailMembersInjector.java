/*
 * Members injector for ThumbnailFragment that sets analyticsDispatcher, viewModel (a
 * TextEditorViewModel) and secondViewModel (an EditorViewModel2) from three providers.
 * injectMembers resolves the providers in that order. The static setters let a component inject
 * each field directly, which needs those fields to be visible from this package.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

public final class ThumbnailMembersInjector implements MembersInjector<ThumbnailFragment> {
  private final Provider<AnalyticsDispatcher> dependencyProvider;
  private final Provider<TextEditorViewModel> viewModelProvider;
  private final Provider<EditorViewModel2> secondViewModelProvider;

  public ThumbnailMembersInjector(Provider<AnalyticsDispatcher> dependencyProvider, Provider<TextEditorViewModel> viewModelProvider, Provider<EditorViewModel2> secondViewModelProvider) {
    this.dependencyProvider = dependencyProvider;
    this.viewModelProvider = viewModelProvider;
    this.secondViewModelProvider = secondViewModelProvider;
  }

  @Override
  public void injectMembers(ThumbnailFragment instance) {
    injectDependency(instance, dependencyProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectSecondViewModel(instance, secondViewModelProvider.get());
  }

  public static ThumbnailMembersInjector create(Provider<AnalyticsDispatcher> dependencyProvider, Provider<TextEditorViewModel> viewModelProvider, Provider<EditorViewModel2> secondViewModelProvider) {
    return new ThumbnailMembersInjector(dependencyProvider, viewModelProvider, secondViewModelProvider);
  }

  /**
   * The parameter is named dependency, but the field it writes is analyticsDispatcher.
   */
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
