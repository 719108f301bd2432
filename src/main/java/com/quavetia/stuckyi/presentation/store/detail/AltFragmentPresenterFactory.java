/*
 * Builds a StoreDetailViewModel for a Fragment by delegating to
 * EpidemicLicenseModule.provideDetailViewModel, and rejects a null result with
 * NullPointerException. The instance get() always throws AssertionError, so only the static method
 * yields a view model.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class AltFragmentPresenterFactory implements Factory<StoreDetailViewModel> {
    public static StoreDetailViewModel provideAltPresenter(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(EpidemicLicenseModule.provideDetailViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreDetailViewModel get() {
        throw new AssertionError("Default dependencies not available");
    }
}
