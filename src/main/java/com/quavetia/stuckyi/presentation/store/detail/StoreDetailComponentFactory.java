/*
 * Supplies the LazyFragmentProvider for EpidemicAccountDialog. It needs no inputs, so get() works
 * and simply calls provideComponent, which delegates to EpidemicLicenseModule and turns a null
 * result into NullPointerException.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.EpidemicAccountDialog;

public final class StoreDetailComponentFactory implements Factory<LazyFragmentProvider<EpidemicAccountDialog>> {
    public static LazyFragmentProvider<EpidemicAccountDialog> provideComponent() {
        return Preconditions.checkNotNull(EpidemicLicenseModule.provideEpidemicLicenseInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LazyFragmentProvider<EpidemicAccountDialog> get() {
        return provideComponent();
    }
}
