package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ColorPickerFactory implements Factory<ColorPickerViewModel> {
   /**
    * checkNotNull throws NullPointerException with the message below if the module returns null,
    * so this method never yields null.
    */
   public static ColorPickerViewModel provideColorPicker(Fragment fragment, ViewModelFactory factory) {
      return Preconditions.checkNotNull(FragmentViewModelModule2.provideColorPickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
   }
}
