/*
 * Binds the store group header title layout, whose only tracked child is titleText. bind looks
 * titleText up under the root and, if it is missing, throws a NullPointerException naming that
 * id's resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TitleHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  private TitleHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout root,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still uses parent for layout params. The view is added
    // by hand only when requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.vh_store_group_header_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.titleText;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new TitleHeaderBinding((ConstraintLayout) rootView, root, titleText);
    }
    // This line is reached only through the break above, so id holds the titleText id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
