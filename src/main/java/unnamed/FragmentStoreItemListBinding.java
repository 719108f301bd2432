/*
 * View binding for the fragment_store_item_list layout, whose single required child is the
 * RecyclerView with id itemListRv. inflate inflates without attaching, adds the root to parent on
 * request, and then calls bind. bind throws a NullPointerException naming the id if the list is
 * missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentStoreItemListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemListRecyclerView;

  private FragmentStoreItemListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemListRecyclerView) {
    this.rootView = rootView;
    this.itemListRecyclerView = itemListRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added explicitly, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_store_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreItemListBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // The break sends control to the exception below with id still holding itemListRv.
    missingId: {
      id = R.id.itemListRv;
      RecyclerView itemListRecyclerView = rootView.findViewById(id);
      if (itemListRecyclerView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a different root type throws ClassCastException.
      return new FragmentStoreItemListBinding((ConstraintLayout) rootView, itemListRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
