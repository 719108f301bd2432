/*
 * Builds a MotionViewModel straight from the Application, with no Fragment or ViewModelFactory
 * involved.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;


public final class MotionControllerFactory implements Factory<MotionViewModel> {
  private final Provider<Application> applicationProvider;

  public MotionControllerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  /**
   * Every call constructs a new MotionViewModel; nothing is cached.
   */
  @Override
  public MotionViewModel get() {
    return newInstance(applicationProvider);
  }

  public static MotionControllerFactory create(Provider<Application> applicationProvider) {
    return new MotionControllerFactory(applicationProvider);
  }

  /**
   * Takes the Provider itself and calls get inside, so the Application is fetched only at the
   * moment the view model is built.
   */
  public static MotionViewModel newInstance(Provider<Application> applicationProvider) {
    return new MotionViewModel(applicationProvider.get());
  }
}
