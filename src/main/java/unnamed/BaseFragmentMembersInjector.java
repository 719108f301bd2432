package unnamed;

import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

/**
 * Static field setters for MediaLoaderFragment. The parameter names differ from the fields they
 * fill: scheme goes to schemeDispatcher, logger to displayHelper, and common to stuckyiPreference.
 */
public final class BaseFragmentMembersInjector implements MembersInjector<MediaLoaderFragment> {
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
