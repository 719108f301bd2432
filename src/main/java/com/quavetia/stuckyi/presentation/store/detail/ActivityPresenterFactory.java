/*
 * Dagger factory for a StoreDetailViewModel tied to a FragmentActivity. provideStorePresenter
 * passes the activity and ViewModelFactory to ActivityDetailViewModelModule and throws
 * NullPointerException if that returns null. The no-argument get() always throws AssertionError.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityPresenterFactory implements Factory<StoreDetailViewModel> {
    public static StoreDetailViewModel provideStorePresenter(FragmentActivity dVar, ViewModelFactory factory) {
        return Preconditions.checkNotNull(ActivityDetailViewModelModule.provideDetailViewModel(dVar, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreDetailViewModel get() {
        throw new AssertionError("Default dependencies not available");
    }
}
