/*
 * View binding for the layout_filter_comparision layout, which is inflated straight into a
 * caller-supplied parent so that the parent itself becomes the binding's root. bind then finds
 * four views by id under that root and throws a NullPointerException naming the first one missing.
 * The binding keeps the root plus three views for callers.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;

import java.util.Objects;
import androidx.viewbinding.ViewBinding;

public final class FilterComparisonBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class because the root is the caller's parent, which can be
   * any view type.
   */
  @NonNull private final View rootView;

  @NonNull public final ConstraintLayout baseLayout;

  @NonNull public final RoundedConstraintLayout filterCompareBtn;

  @NonNull public final ImageView thumbnail;

  private FilterComparisonBinding(@NonNull View rootView, @NonNull ConstraintLayout baseLayout,
      @NonNull RoundedConstraintLayout filterCompareBtn, @NonNull ConstraintLayout imgLayout,
      @NonNull ImageView thumbIv) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.filterCompareBtn = filterCompareBtn;
    // Exposed as thumbnail although it is looked up under the id thumb_iv.
    this.thumbnail = thumbIv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterComparisonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required: the layout's views are added to it and it is the view bind searches.
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent this inflate call attaches the views to parent and returns parent, so
    // the result is not needed.
    inflater.inflate(R.layout.layout_filter_comparision, parent);
    // Searching parent means a view already inside it with one of these ids, placed before the new
    // views, would be returned instead of the new one.
    return bind(parent);
  }

  @NonNull
  public static FilterComparisonBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.baseLayout;
      ConstraintLayout baseLayout = rootView.findViewById(id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.filterCompareBtn;
      RoundedConstraintLayout filterCompareBtn = rootView.findViewById(id);
      if (filterCompareBtn == null) {
        break missingId;
      }

      id = R.id.imgLayout;
      ConstraintLayout imgLayout = rootView.findViewById(id);
      if (imgLayout == null) {
        break missingId;
      }

      id = R.id.thumb_iv;
      ImageView thumbIv = rootView.findViewById(id);
      if (thumbIv == null) {
        break missingId;
      }

      // rootView is kept as a plain View, so unlike a cast root this step cannot fail.
      return new FilterComparisonBinding(rootView, baseLayout, filterCompareBtn, imgLayout,
          thumbIv);
    }
    // e.g. if thumb_iv is missing, the first three lookups succeed and the message names thumb_iv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
