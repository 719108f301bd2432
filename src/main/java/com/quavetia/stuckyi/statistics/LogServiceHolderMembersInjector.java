/*
 * Static setter writing a BaiduMusicLogApi into LogServiceHolder.api; the empty injectMembers
 * leaves that field unset, so only injectApi assigns it.
 */
package com.quavetia.stuckyi.statistics;

import com.quavetia.stuckyi.data.api.BaiduMusicLogApi;

import dagger.MembersInjector;

public final class LogServiceHolderMembersInjector implements MembersInjector<LogServiceHolder> {
  @Override
  public void injectMembers(LogServiceHolder instance) {
  }

  public static void injectApi(LogServiceHolder instance, BaiduMusicLogApi api) {
    instance.api = api;
  }
}
