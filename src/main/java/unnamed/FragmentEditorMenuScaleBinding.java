/*
 * View binding for the fragment_editor_menu_scale layout. inflate always inflates without
 * attaching, optionally adds the root to the parent, and then calls bind. bind looks up thirteen
 * views by id in a fixed order, and the first one that is absent aborts the binding with a
 * NullPointerException naming that id's resource. Only eight of those views are exposed as fields.
 * The canvas area, cutout view, guide text and the two captions must still exist for bind to
 * succeed.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.common.view.TitleBar;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.common.view.transform.MediaOutlineLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentEditorMenuScaleBinding implements ViewBinding {
  /**
   * This is the inflated root. bind casts it to ConstraintLayout, so a layout with a different
   * root type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AllApplyView allApplyView;

  @NonNull
  public final ImageButton cropButton;

  @NonNull
  public final RoundedConstraintLayout editGuidePopUpLayout;

  @NonNull
  public final ImageButton fitButton;

  @NonNull
  public final HitGuideView hitGuideView;

  @NonNull
  public final MediaOutlineLayout outlineLayout;

  @NonNull
  public final TextBubbleSeekBar scaleSlider;

  @NonNull
  public final TitleBar titleBar;

  /**
   * The constructor is private, so bind is the only way to build an instance. It receives every
   * looked-up view, but only the ones backing the public fields are assigned.
   */
  private FragmentEditorMenuScaleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AllApplyView allApplyView, @NonNull ConstraintLayout canvasSubFragmentArea,
      @NonNull ImageButton cropButton, @NonNull CutoutView cutoutView,
      @NonNull RoundedConstraintLayout editGuidePopUpLayout, @NonNull TextView editGuideText,
      @NonNull ImageButton fitButton, @NonNull HitGuideView hitGuideView,
      @NonNull MediaOutlineLayout outlineLayout, @NonNull TextBubbleSeekBar scaleSlider,
      @NonNull TitleBar titleBar, @NonNull TextView tvCrop, @NonNull TextView tvFit) {
    this.rootView = rootView;
    this.allApplyView = allApplyView;
    this.cropButton = cropButton;
    this.editGuidePopUpLayout = editGuidePopUpLayout;
    this.fitButton = fitButton;
    this.hitGuideView = hitGuideView;
    this.outlineLayout = outlineLayout;
    this.scaleSlider = scaleSlider;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorMenuScaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching the view. Precondition:
    // parent must not be null when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_editor_menu_scale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorMenuScaleBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // Every break leaves this block with id set to the lookup that failed. Falling through to the
    // return happens only after all thirteen lookups succeed.
    missingId: {
      // The applyAllView id is bound to the public field allApplyView.
      id = R.id.applyAllView;
      AllApplyView allApplyView = rootView.findViewById(id);
      if (allApplyView == null) {
        break missingId;
      }

      id = R.id.canvas_sub_fragment_area;
      ConstraintLayout canvasSubFragmentArea = rootView.findViewById(id);
      if (canvasSubFragmentArea == null) {
        break missingId;
      }

      // The crop and fit ids back the cropButton and fitButton fields. The tv_crop and tv_fit
      // captions further down are required but not kept.
      id = R.id.crop;
      ImageButton cropButton = rootView.findViewById(id);
      if (cropButton == null) {
        break missingId;
      }

      id = R.id.cutoutView;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.editGuidePopUpLayout;
      RoundedConstraintLayout editGuidePopUpLayout = rootView.findViewById(id);
      if (editGuidePopUpLayout == null) {
        break missingId;
      }

      id = R.id.edit_guide_text;
      TextView editGuideText = rootView.findViewById(id);
      if (editGuideText == null) {
        break missingId;
      }

      id = R.id.fit;
      ImageButton fitButton = rootView.findViewById(id);
      if (fitButton == null) {
        break missingId;
      }

      id = R.id.hit_guide_view;
      HitGuideView hitGuideView = rootView.findViewById(id);
      if (hitGuideView == null) {
        break missingId;
      }

      id = R.id.outlineLayout;
      MediaOutlineLayout outlineLayout = rootView.findViewById(id);
      if (outlineLayout == null) {
        break missingId;
      }

      id = R.id.scale_slider;
      TextBubbleSeekBar scaleSlider = rootView.findViewById(id);
      if (scaleSlider == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_crop;
      TextView tvCrop = rootView.findViewById(id);
      if (tvCrop == null) {
        break missingId;
      }

      id = R.id.tv_fit;
      TextView tvFit = rootView.findViewById(id);
      if (tvFit == null) {
        break missingId;
      }

      // This cast happens only after all lookups, so a missing view is reported before a wrong
      // root type.
      return new FragmentEditorMenuScaleBinding((ConstraintLayout) rootView, allApplyView,
          canvasSubFragmentArea, cropButton, cutoutView, editGuidePopUpLayout, editGuideText,
          fitButton, hitGuideView, outlineLayout, scaleSlider, titleBar, tvCrop, tvFit);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // is readable, for example one ending in id/scale_slider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
