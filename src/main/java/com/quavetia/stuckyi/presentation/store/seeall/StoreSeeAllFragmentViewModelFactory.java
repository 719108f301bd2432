package com.quavetia.stuckyi.presentation.store.seeall;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreSeeAllFragmentViewModelFactory implements Factory<StoreSeeAllViewModel> {
  public static StoreSeeAllViewModel provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // Throws NullPointerException with this message if FragmentModule returns null, because the
    // binding is not declared nullable.
    return Preconditions.checkNotNull(FragmentModule.provideViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
