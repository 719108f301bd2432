package unnamed;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

/**
 * injectViewModel fills mediaViewModel, and injectNavigator fills
 * epidemicLicensePopupExportViewModel with the ActivityViewModel.
 */
public final class ViewModelMembersInjector3 implements MembersInjector<EpidemicLicenseDialog> {
  public static void injectViewModel(EpidemicLicenseDialog instance, EditorViewModel2 viewModel) {
    instance.mediaViewModel = viewModel;
  }

  public static void injectNavigator(EpidemicLicenseDialog instance, ActivityViewModel navigator) {
    instance.epidemicLicensePopupExportViewModel = navigator;
  }
}
