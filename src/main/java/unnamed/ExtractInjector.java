/*
 * Static setters that fill the fields of an existing BasicInfoRepository from outside, one method
 * per dependency. injectInit sets no field and only runs the repository's subscribeSession.
 * Because the fields are assigned directly, they must stay visible to this package.
 */
package unnamed;

import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.TooltipPreferences;

/**
 * Sets the @Inject fields of BasicInfoRepository, one static method a field,
 * as DataSourceBundleFactory calls them.
 */
public final class ExtractInjector {
  /**
   * Private and empty: the class is used only through its static methods and is never
   * instantiated.
   */
  private ExtractInjector() {
  }

  public static void injectApiPrefs(BasicInfoRepository instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectTooltipPreferences(BasicInfoRepository instance, TooltipPreferences ttsPrefs) {
    instance.ttsPrefs = ttsPrefs;
  }

  public static void injectStuckyiApi(BasicInfoRepository instance, StuckyiApi stuckyiApi) {
    instance.stuckyiApi = stuckyiApi;
  }

  public static void injectCommonPrefs(BasicInfoRepository instance, CommonPrefs commonPrefs) {
    instance.commonPrefs = commonPrefs;
  }

  public static void injectUserAgentBuilder(BasicInfoRepository instance, UserAgentBuilder stuckyiDeviceInfo) {
    instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
  }

  /**
   * Unlike the other methods, this one starts work on the instance instead of storing a
   * dependency.
   */
  public static void injectInit(BasicInfoRepository instance) {
    instance.subscribeSession();
  }
}
