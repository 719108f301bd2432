// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves.
// Only the members the app calls (AnalyticsDispatcher, the Home/Main pause and resume handlers);
// nothing is collected or sent.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TalkingDataSDK {
  private TalkingDataSDK() {
  }

  public static void init(Context context, String appId, String market, String channelId) {
  }

  public static void setVerboseLogDisable() {
  }

  public static void setReportUncaughtExceptions(boolean enabled) {
  }

  public static void onPageBegin(Context context, String pageName) {
  }

  public static void onPageEnd(Context context, String pageName) {
  }
}
