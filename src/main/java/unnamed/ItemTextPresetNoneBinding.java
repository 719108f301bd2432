/*
 * View binding for the vh_text_preset_none layout. bind requires a child with id
 * preset_thumbnail_view, but the binding keeps only the ConstraintLayout root and exposes no child
 * field. inflate inflates detached, adds the root to parent on request, and then binds.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ItemTextPresetNoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The thumbnail view is received but not stored, so callers can reach it only through getRoot().
   */
  private ItemTextPresetNoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView presetThumbnailView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextPresetNoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent with a null parent would fail in addView, so parent is required whenever
    // attachment is requested.
    View root = inflater.inflate(R.layout.vh_text_preset_none, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextPresetNoneBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // If the thumbnail is absent, control leaves the block with id set and the exception below
    // names it.
    missingId: {
      id = R.id.preset_thumbnail_view;
      ImageView presetThumbnailView = rootView.findViewById(id);
      if (presetThumbnailView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other root type throws ClassCastException.
      return new ItemTextPresetNoneBinding((ConstraintLayout) rootView, presetThumbnailView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
