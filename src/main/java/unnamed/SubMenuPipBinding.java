/*
 * Binds the pip sub menu layout: the transform layout, the sub menu fragment container and an
 * included control layout. The included control layout gets its own nested TimelineEditorBinding.
 * bind checks the views in order and reports the first absent id by its resource name. inflate
 * always goes through bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.view.transform.PipTransformLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class SubMenuPipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * contentLayout is the root view itself, so it and getRoot return the same object.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TimelineEditorBinding controlLayout;

  @NonNull
  public final PipTransformLayout transformLayout;

  @NonNull
  public final FrameLayout subMenuFragment;

  private SubMenuPipBinding(@NonNull ConstraintLayout rootView,
      @NonNull TimelineEditorBinding controlLayout, @NonNull PipTransformLayout transformLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout subMenuFragment) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.controlLayout = controlLayout;
    this.transformLayout = transformLayout;
    this.subMenuFragment = subMenuFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubMenuPipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_submenu_pip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubMenuPipBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.control_layout;
      View controlLayout = rootView.findViewById(id);
      if (controlLayout == null) {
        break missingId;
      }
      // The nested binding is built as soon as the included view is found. Any failure inside
      // TimelineEditorBinding.bind therefore happens before the remaining ids here are checked.
      TimelineEditorBinding binding_controlLayout = TimelineEditorBinding.bind(controlLayout);

      id = R.id.layout_transform;
      PipTransformLayout transformLayout = (PipTransformLayout) rootView.findViewById(id);
      if (transformLayout == null) {
        break missingId;
      }

      // No lookup is needed because the content layout is the root. id is not updated here, so a
      // later failure still reports the next looked-up id.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.sub_menu_fragment;
      FrameLayout subMenuFragment = (FrameLayout) rootView.findViewById(id);
      if (subMenuFragment == null) {
        break missingId;
      }

      return new SubMenuPipBinding((ConstraintLayout) rootView, binding_controlLayout,
          transformLayout, contentLayout, subMenuFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
