package unnamed;

import com.quavetia.stuckyi.presentation.store.detail.EpidemicLicenseModule;
import com.quavetia.stuckyi.presentation.store.detail.StoreDetailFragment2;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger Android subcomponent that injects StoreDetailFragment2 using bindings from
 * EpidemicLicenseModule.
 */
@Subcomponent(modules = EpidemicLicenseModule.class)
public interface DetailSubcomponent extends AndroidInjector<StoreDetailFragment2> {
    /**
     * Dagger generates the implementation of this builder, which creates the subcomponent for each
     * StoreDetailFragment2 instance.
     */
    @Subcomponent.Builder
    public abstract class DetailSubcomponentBuilder extends AndroidInjector.Builder<StoreDetailFragment2> {}
}
