package com.quavetia.stuckyi.presentation.store.seeall;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SeeAllActivityViewModelFactory implements Factory<StoreSeeAllViewModel> {
  public static StoreSeeAllViewModel provideViewModel(FragmentActivity activity, ViewModelFactory factory) {
    // Throws NullPointerException with this message if the module returns null, because the
    // binding is not declared nullable.
    return Preconditions.checkNotNull(ActivityModule.provideViewModel(activity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
