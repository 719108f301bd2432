/*
 * Dagger members injector for MediaLoaderFragment that holds one Provider per dependency.
 * injectMembers calls get on each provider and writes the result into a field of the fragment.
 * Each static inject method sets one field and can be called without an injector instance. The
 * provider names do not match the fields they fill: the logger provider feeds displayHelper and
 * the common provider feeds stuckyiPreference.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

public final class BaseFragmentMembersInjector implements MembersInjector<MediaLoaderFragment> {
  private final Provider<SchemeRouter2> schemeProvider;
  private final Provider<MediaPickerViewModel> viewModelProvider;
  private final Provider<DimensionConverter> loggerProvider;
  private final Provider<BridgeViewModel> bridgeProvider;
  private final Provider<AppPreferences> commonProvider;

  public BaseFragmentMembersInjector(Provider<SchemeRouter2> schemeProvider, Provider<MediaPickerViewModel> viewModelProvider, Provider<DimensionConverter> loggerProvider, Provider<BridgeViewModel> bridgeProvider, Provider<AppPreferences> commonProvider) {
    this.schemeProvider = schemeProvider;
    this.viewModelProvider = viewModelProvider;
    this.loggerProvider = loggerProvider;
    this.bridgeProvider = bridgeProvider;
    this.commonProvider = commonProvider;
  }

  @Override
  public void injectMembers(MediaLoaderFragment instance) {
    // Fields are set in a fixed order: scheme, view model, logger, bridge, common. Each get runs
    // just before its own write, so if a provider throws, the fields before it are already set and
    // the rest are not.
    injectScheme(instance, schemeProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectBridge(instance, bridgeProvider.get());
    injectCommon(instance, commonProvider.get());
  }

  /**
   * Static factory with the same argument order as the constructor. It only stores the providers
   * and fetches nothing until injectMembers runs.
   */
  public static BaseFragmentMembersInjector create(Provider<SchemeRouter2> schemeProvider, Provider<MediaPickerViewModel> viewModelProvider, Provider<DimensionConverter> loggerProvider, Provider<BridgeViewModel> bridgeProvider, Provider<AppPreferences> commonProvider) {
    return new BaseFragmentMembersInjector(schemeProvider, viewModelProvider, loggerProvider, bridgeProvider, commonProvider);
  }

  public static void injectScheme(MediaLoaderFragment instance, SchemeRouter2 scheme) {
    instance.schemeDispatcher = scheme;
  }

  public static void injectViewModel(MediaLoaderFragment instance, MediaPickerViewModel viewModel) {
    instance.videoLoaderViewModel = viewModel;
  }

  public static void injectLogger(MediaLoaderFragment instance, DimensionConverter logger) {
    instance.displayHelper = logger;
  }

  public static void injectBridge(MediaLoaderFragment instance, BridgeViewModel bridge) {
    instance.bridgeViewModel = bridge;
  }

  public static void injectCommon(MediaLoaderFragment instance, AppPreferences common) {
    instance.stuckyiPreference = common;
  }
}
