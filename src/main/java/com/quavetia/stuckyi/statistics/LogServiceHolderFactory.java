/*
 * Dagger factory for LogServiceHolder: newInstance calls the no-argument constructor, then
 * LogServiceHolderMembersInjector stores the BaiduMusicLogApi from the provider in the api field.
 */
package com.quavetia.stuckyi.statistics;

import com.quavetia.stuckyi.data.api.BaiduMusicLogApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogServiceHolderFactory implements Factory<LogServiceHolder> {
  private final Provider<BaiduMusicLogApi> api;

  public LogServiceHolderFactory(Provider<BaiduMusicLogApi> api) {
    this.api = api;
  }

  @Override
  public LogServiceHolder get() {
    // Each call creates a new holder and resolves the api provider again.
    return newInstance(api);
  }

  public static LogServiceHolderFactory create(Provider<BaiduMusicLogApi> api) {
    return new LogServiceHolderFactory(api);
  }

  public static LogServiceHolder newInstance(Provider<BaiduMusicLogApi> api) {
    LogServiceHolder instance = new LogServiceHolder();
    LogServiceHolderMembersInjector.injectApi(instance, api.get());
    return instance;
  }
}
