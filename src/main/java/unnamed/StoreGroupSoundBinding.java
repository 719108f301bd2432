/*
 * View binding for a ConstraintLayout root holding an item RecyclerView and two TextViews. inflate
 * builds the view tree, and bind looks up each child by ID, failing as soon as one is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class StoreGroupSoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final TextView seeAllText;

  @NonNull
  public final TextView titleText;

  /**
   * root is the same view as rootView and is not stored; getRoot returns rootView.
   */
  private StoreGroupSoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull RecyclerView itemList,
      @NonNull TextView seeAllText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.itemList = itemList;
    this.seeAllText = seeAllText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreGroupSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand afterwards. When attachToParent is
    // true, parent must be non-null or the addView call throws.
    View root = inflater.inflate(R.layout.vh_store_group_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreGroupSoundBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up, so when a view is missing the break leaves
    // it naming that view for the error message.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException instead of the missing-ID error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.seeAllText;
      TextView seeAllText = rootView.findViewById(id);
      if (seeAllText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new StoreGroupSoundBinding((ConstraintLayout) rootView, root, itemList, seeAllText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
