/*
 * Holds typed references to the views of the canvas-rotate fragment layout. inflate creates the
 * layout without attaching it, optionally adds it to the parent, then calls bind. bind looks up
 * each required child by ID in a fixed order and builds the binding. The first lookup that returns
 * null ends the search, and its ID is turned into a resource name for a NullPointerException, so
 * every listed view must exist in the layout. The guide text and the scroll view are checked but
 * not kept as fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.TitleBar;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.common.view.transform.MediaOutlineLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class CanvasRotateBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts whatever view it receives to
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final AllApplyView allApplyView;

  public final RoundedConstraintLayout editGuidePopUpLayout;

  public final RoundedConstraintLayout flipHorizontalLayout;

  public final RoundedConstraintLayout flipVerticalLayout;

  public final HitGuideView hitGuideView;

  public final RoundedConstraintLayout originLayout;

  public final MediaOutlineLayout outlineLayout;

  public final RoundedConstraintLayout rotate5NextLayout;

  public final RoundedConstraintLayout rotate5PrevLayout;

  public final RoundedConstraintLayout rotateNextLayout;

  public final RoundedConstraintLayout rotatePrevLayout;

  public final TitleBar titleBar;

  /**
   * Accepts editGuideText and scroll without storing them; they are parameters only because bind
   * requires them to exist.
   */
  private CanvasRotateBinding(ConstraintLayout rootView,
      AllApplyView allApplyView,
      RoundedConstraintLayout editGuidePopUpLayout, TextView editGuideText,
      RoundedConstraintLayout flipHorizontalLayout,
      RoundedConstraintLayout flipVerticalLayout, HitGuideView hitGuideView,
      RoundedConstraintLayout originLayout, MediaOutlineLayout outlineLayout,
      RoundedConstraintLayout rotate5NextLayout,
      RoundedConstraintLayout rotate5PrevLayout,
      RoundedConstraintLayout rotateNextLayout,
      RoundedConstraintLayout rotatePrevLayout, HorizontalScrollView scroll,
      TitleBar titleBar) {
    this.rootView = rootView;
    this.allApplyView = allApplyView;
    this.editGuidePopUpLayout = editGuidePopUpLayout;
    this.flipHorizontalLayout = flipHorizontalLayout;
    this.flipVerticalLayout = flipVerticalLayout;
    this.hitGuideView = hitGuideView;
    this.originLayout = originLayout;
    this.outlineLayout = outlineLayout;
    this.rotate5NextLayout = rotate5NextLayout;
    this.rotate5PrevLayout = rotate5PrevLayout;
    this.rotateNextLayout = rotateNextLayout;
    this.rotatePrevLayout = rotatePrevLayout;
    this.titleBar = titleBar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CanvasRotateBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout parameters, while
    // the root is added below only when asked; parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_canvas_rotate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CanvasRotateBinding bind(View rootView) {
    // Holds the ID of the current lookup so the code after the labeled block can name the view
    // that was missing.
    int id;
    // Any break out of this block skips the return and falls through to the exception below.
    missingId: {
      id = R.id.allApplyView;
      AllApplyView allApplyView = rootView.findViewById(id);
      if (allApplyView == null) {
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

      id = R.id.flip_horizontal;
      RoundedConstraintLayout flipHorizontalLayout = rootView.findViewById(id);
      if (flipHorizontalLayout == null) {
        break missingId;
      }

      id = R.id.flip_vertical;
      RoundedConstraintLayout flipVerticalLayout = rootView.findViewById(id);
      if (flipVerticalLayout == null) {
        break missingId;
      }

      id = R.id.hit_guide_view;
      HitGuideView hitGuideView = rootView.findViewById(id);
      if (hitGuideView == null) {
        break missingId;
      }

      id = R.id.origin;
      RoundedConstraintLayout originLayout = rootView.findViewById(id);
      if (originLayout == null) {
        break missingId;
      }

      id = R.id.outlineLayout;
      MediaOutlineLayout outlineLayout = rootView.findViewById(id);
      if (outlineLayout == null) {
        break missingId;
      }

      id = R.id.rotate_5_next;
      RoundedConstraintLayout rotate5NextLayout = rootView.findViewById(id);
      if (rotate5NextLayout == null) {
        break missingId;
      }

      id = R.id.rotate_5_prev;
      RoundedConstraintLayout rotate5PrevLayout = rootView.findViewById(id);
      if (rotate5PrevLayout == null) {
        break missingId;
      }

      id = R.id.rotate_next;
      RoundedConstraintLayout rotateNextLayout = rootView.findViewById(id);
      if (rotateNextLayout == null) {
        break missingId;
      }

      id = R.id.rotate_prev;
      RoundedConstraintLayout rotatePrevLayout = rootView.findViewById(id);
      if (rotatePrevLayout == null) {
        break missingId;
      }

      id = R.id.scroll;
      HorizontalScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a ConstraintLayout, even when every
      // child was found.
      return new CanvasRotateBinding((ConstraintLayout) rootView, allApplyView,
          editGuidePopUpLayout, editGuideText, flipHorizontalLayout, flipVerticalLayout,
          hitGuideView, originLayout, outlineLayout, rotate5NextLayout, rotate5PrevLayout,
          rotateNextLayout, rotatePrevLayout, scroll, titleBar);
    }
    // Example: if flip_vertical is absent, the break leaves id at R.id.flip_vertical, so the
    // message ends with that resource's full name; later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
