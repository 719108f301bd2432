/*
 * Supplies a TemplateEditViewModel from a FragmentActivity and a ViewModelFactory through
 * EditorViewModelModule.provideEditViewModel. EditTemplateProviderFactory, by contrast, takes a
 * Fragment and goes through TemplateEditModule. get() reads both providers each time it is called
 * and forwards them to the static provideTemplateEdit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityTemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  private final Provider<FragmentActivity> appCompatActivityProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public ActivityTemplateEditProviderFactory(Provider<FragmentActivity> appCompatActivityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.appCompatActivityProvider = appCompatActivityProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    // Each get() queries both providers again, because the factory keeps no instance between
    // calls.
    return provideTemplateEdit(appCompatActivityProvider.get(), factoryProvider.get());
  }

  public static ActivityTemplateEditProviderFactory create(Provider<FragmentActivity> appCompatActivityProvider, Provider<ViewModelFactory> factoryProvider) {
    return new ActivityTemplateEditProviderFactory(appCompatActivityProvider, factoryProvider);
  }

  /**
   * Takes only resolved arguments, so it can be called without building the factory.
   */
  public static TemplateEditViewModel provideTemplateEdit(FragmentActivity appCompatActivity,
      ViewModelFactory factory) {
    // Resolves TemplateEditViewModel from the FragmentActivity parameter through EditorViewModelModule. A null
    // result throws a NullPointerException here.
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditViewModel(appCompatActivity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
