/*
 * Dagger members injector for EpidemicLicenseDialog. injectMembers calls get on each provider and
 * stores the results through the static inject methods: first the EditorViewModel2 into
 * mediaViewModel, then the ActivityViewModel into epidemicLicensePopupExportViewModel.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

public final class ViewModelMembersInjector3 implements MembersInjector<EpidemicLicenseDialog> {
  private final Provider<EditorViewModel2> viewModelProvider;
  private final Provider<ActivityViewModel> navigatorProvider;

  public ViewModelMembersInjector3(Provider<EditorViewModel2> viewModelProvider, Provider<ActivityViewModel> navigatorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public void injectMembers(EpidemicLicenseDialog instance) {
    injectViewModel(instance, viewModelProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Static factory matching the constructor. It calls no provider, so dependencies resolve only
   * when injectMembers runs.
   */
  public static ViewModelMembersInjector3 create(Provider<EditorViewModel2> viewModelProvider, Provider<ActivityViewModel> navigatorProvider) {
    return new ViewModelMembersInjector3(viewModelProvider, navigatorProvider);
  }

  public static void injectViewModel(EpidemicLicenseDialog instance, EditorViewModel2 viewModel) {
    instance.mediaViewModel = viewModel;
  }

  public static void injectNavigator(EpidemicLicenseDialog instance, ActivityViewModel navigator) {
    instance.epidemicLicensePopupExportViewModel = navigator;
  }
}
