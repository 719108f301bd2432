package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavetia.stuckyi.data.local.CommonPrefs;

import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The device's identity for the API: the User-Agent string every call sends (app, version, OS,
 * device, locale), the device id kept on the device, and the stored push token.
 */
public final class UserAgentBuilder {
  private static final String PREFS_NAME = "device_info";
  private static final String KEY_DEVICE_ID = "deviceId";

  private final Context context;
  private final CommonPrefs commonPrefs;
  private String userAgent;

  @Inject
  public UserAgentBuilder(Context context, CommonPrefs commonPrefs) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.commonPrefs = commonPrefs;
    this.userAgent = compose();
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String build() {
    return userAgent;
  }

  /**
   * Composes the string again, e.g. after the locale changed.
   */
  public void updateUserAgent() {
    userAgent = compose();
  }

  public void refresh() {
    updateUserAgent();
  }

  /**
   * A random id made on first use and kept in the app's preferences.
   */
  public String getDeviceInfo() {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String id = prefs.getString(KEY_DEVICE_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_DEVICE_ID, id).apply();
    }
    return id;
  }

  public String getUid() {
    return getDeviceInfo();
  }

  public String getDeviceToken() {
    return commonPrefs.getPushToken().get();
  }

  private String compose() {
    String version = "";
    try {
      String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      if (name != null) {
        version = name;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Locale locale = Locale.getDefault();
    return context.getPackageName() + "/" + version
        + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL
        + "; " + locale.toLanguageTag() + "; " + getDeviceInfo() + ")";
  }
}
