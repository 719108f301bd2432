/*
 * Builds the view binding for the favorite-project menu item. inflate creates it from
 * R.layout.vh_favorite_project_menu_item, and bind looks up four required children by id. bind
 * returns a binding exposing the base layout, title text and underline layout, or throws with the
 * resource name of the first id not found.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FavoriteProjectMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout baseLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RoundedConstraintLayout underLineLayout;

  /**
   * Called only from bind, once every view has been found non-null.
   */
  private FavoriteProjectMenuItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout baseLayout, @NonNull RoundedConstraintLayout newLayout,
      @NonNull TextView titleText, @NonNull RoundedConstraintLayout underLineLayout) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.titleText = titleText;
    this.underLineLayout = underLineLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteProjectMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the returned view is the item root. parent, when given, only
    // supplies layout params and is added to explicitly when attachToParent is true.
    View root = inflater.inflate(R.layout.vh_favorite_project_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run baseLayout, new_layout, textView, underLine. id tracks the lookup in progress, so
   * if underLine is missing the other three succeed first and the message carries underLine's
   * resource name.
   */
  @NonNull
  public static FavoriteProjectMenuItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.baseLayout;
      ConstraintLayout baseLayout = rootView.findViewById(id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.new_layout;
      RoundedConstraintLayout newLayout = rootView.findViewById(id);
      if (newLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.underLine;
      RoundedConstraintLayout underLineLayout = rootView.findViewById(id);
      if (underLineLayout == null) {
        break missingId;
      }

      // The root cast requires the item layout's top element to be a ConstraintLayout.
      return new FavoriteProjectMenuItemBinding((ConstraintLayout) rootView, baseLayout, newLayout,
          titleText, underLineLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
