/*
 * Dagger members injector for MediaActivity that writes four fields from four providers.
 * injectMembers calls each provider's get() once, in a fixed order, and passes the result to a
 * static setter that assigns one field directly, so those fields must be reachable from this
 * package. The static setters also let a component inject a single field on its own.
 */
package com.quavetia.stuckyi.presentation.editor;

import com.quavetia.stuckyi.common.component.StoragePermissionManager;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import javax.inject.Provider;

import unnamed.AnalyticsDispatcher;
import unnamed.FragmentProvider;

public final class MediaActivityMembersInjector implements MembersInjector<MediaActivity> {
  /**
   * Supplies the AnalyticsDispatcher that injectAnalyticsExecutor stores in analyticsExecutor.
   */
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;

  private final Provider<EditorViewModel2> mediaViewModelProvider;

  private final Provider<StoragePermissionManager> permissionMediatorProvider;

  private final Provider<FragmentProvider> productionPhaseBridgeProvider;

  public MediaActivityMembersInjector(
      Provider<AnalyticsDispatcher> analyticsExecutorProvider,
      Provider<EditorViewModel2> mediaViewModelProvider,
      Provider<StoragePermissionManager> permissionMediatorProvider,
      Provider<FragmentProvider> productionPhaseBridgeProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.permissionMediatorProvider = permissionMediatorProvider;
    this.productionPhaseBridgeProvider = productionPhaseBridgeProvider;
  }

  @Override
  public void injectMembers(MediaActivity instance) {
    // A provider that throws stops injection here and leaves the later fields unassigned.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectViewModel(instance, mediaViewModelProvider.get());
    injectCommon(instance, permissionMediatorProvider.get());
    injectProductionPhaseBridge(instance, productionPhaseBridgeProvider.get());
  }

  public static void injectAnalyticsExecutor(MediaActivity instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectViewModel(MediaActivity instance, EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  /**
   * Stores the StoragePermissionManager in permissionMediator.
   */
  public static void injectCommon(MediaActivity instance,
      StoragePermissionManager permissionMediator) {
    instance.permissionMediator = permissionMediator;
  }

  /**
   * Stores the FragmentProvider in productionPhaseBridge.
   */
  public static void injectProductionPhaseBridge(MediaActivity instance,
      FragmentProvider productionPhaseBridge) {
    instance.productionPhaseBridge = productionPhaseBridge;
  }
}
