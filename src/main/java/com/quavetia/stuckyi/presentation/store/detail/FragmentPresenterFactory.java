/*
 * Produces a StoreDetailViewModel for a Fragment by calling
 * FragmentDetailViewModelModule.provideDetailViewModel, and fails with NullPointerException when
 * that returns null. get() takes no arguments and always throws AssertionError, so callers must
 * use provideFragmentPresenter.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class FragmentPresenterFactory implements Factory<StoreDetailViewModel> {
    public static StoreDetailViewModel provideFragmentPresenter(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(FragmentDetailViewModelModule.provideDetailViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreDetailViewModel get() {
        throw new AssertionError("Default dependencies not available");
    }
}
