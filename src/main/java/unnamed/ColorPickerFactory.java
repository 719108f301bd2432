/*
 * Supplies a ColorPickerViewModel through Dagger's Factory interface. Each get call pulls a
 * Fragment and a ViewModelFactory from the two providers and hands them to
 * FragmentViewModelModule2.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ColorPickerFactory implements Factory<ColorPickerViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ColorPickerFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public ColorPickerViewModel get() {
        return provideColorPicker(fragmentProvider.get(), factoryProvider.get());
    }

    public static ColorPickerFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ColorPickerFactory(fragmentProvider, factoryProvider);
    }

   /**
    * Static, so a caller that already holds the fragment and factory can skip the providers. A
    * null from the module method becomes a NullPointerException with the message below, so this
    * method never returns null.
    */
   public static ColorPickerViewModel provideColorPicker(Fragment fragment, ViewModelFactory factory) {
      return Preconditions.checkNotNull(FragmentViewModelModule2.provideColorPickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
   }
}
