// Stand-in for the Java side of the remote log / crash reporter SDK that NLog drives, which no
// registry serves. Only the members NLog calls: init() marks the log as set up, and error/info
// reports are dropped (nothing is sent anywhere).
package unnamed;

import android.app.Application;

public final class RemoteLog {
  private static volatile boolean initialized;

  private RemoteLog() {
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static void setDebug(boolean debug) {
  }

  public static void init(Application application, String server, Object connectorFactory,
      String projectName, String versionName, String userId) {
    initialized = true;
  }

  public static void error(String errorCode, String message) {
  }

  public static void error(String errorCode, String message, String extraField) {
  }

  public static void error(Throwable throwable, String errorCode, String message) {
  }

  public static void error(Throwable throwable, String errorCode, String message, String extraField) {
  }

  public static void info(String errorCode, String message) {
  }

  public static void info(String errorCode, String message, String extraField) {
  }

  public static void info(Throwable throwable, String errorCode, String message) {
  }

  public static void info(Throwable throwable, String errorCode, String message, String extraField) {
  }
}
