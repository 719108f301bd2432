/*
 * Dagger subcomponent for ImageEditActivity that installs SegmentationBindingModule. The parent
 * creates it through the nested Builder, which inherits seedInstance and build from
 * AndroidInjector.Builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.editor.segmentation.ImageEditActivity;
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationBindingModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
    modules = {
        SegmentationBindingModule.class
    }
)
public interface ImageEditActivitySubcomponent extends AndroidInjector<ImageEditActivity> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<ImageEditActivity> {}
}
