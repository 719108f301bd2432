/*
 * View binding for the fragment_store_see_all layout. inflate builds the layout detached from the
 * parent, adds it only if asked, and passes the root to bind. bind checks ten ids in a fixed order
 * and throws a NullPointerException naming the first one not found; once all are present it casts
 * the root to ConstraintLayout. The binding keeps that root plus seven of the views for callers.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

/**
 * All public fields are non-null once bind returns, since each was found before construction.
 */
public final class StoreSeeAllBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageButton btnBack;

  @NonNull public final ImageButton btnFavorite;

  @NonNull public final CutoutView cutoutView;

  @NonNull public final RoundedConstraintLayout favoriteNewBadge;

  @NonNull public final RecyclerView rcItem;

  /**
   * Looked up as a plain View, so any view type carrying the id topBgView satisfies bind.
   */
  @NonNull public final View topBgView;

  @NonNull public final TextView tvTypeName;

  private StoreSeeAllBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnFavorite, @NonNull CutoutView cutoutView,
      @NonNull RoundedConstraintLayout favoriteNewBadge, @NonNull FrameLayout fragmentArea,
      @NonNull ConstraintLayout listLayout, @NonNull RecyclerView rcItem,
      @NonNull View topBgView, @NonNull ConstraintLayout topLayout,
      @NonNull TextView tvTypeName) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFavorite = btnFavorite;
    this.cutoutView = cutoutView;
    this.favoriteNewBadge = favoriteNewBadge;
    this.rcItem = rcItem;
    this.topBgView = topBgView;
    this.tvTypeName = tvTypeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreSeeAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself; attaching is done separately
    // below so bind always gets that root.
    View root = inflater.inflate(R.layout.fragment_store_see_all, parent, false);
    // With attachToParent true, parent must be non-null or addView throws; false with a null
    // parent only loses the root's XML layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreSeeAllBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      ImageButton btnFavorite = rootView.findViewById(id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.cutoutView;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.favoriteNewBadge;
      RoundedConstraintLayout favoriteNewBadge = rootView.findViewById(id);
      if (favoriteNewBadge == null) {
        break missingId;
      }

      id = R.id.fragment_area;
      // fragment_area, listLayout and topLayout must all be present for bind to succeed, though
      // the binding stores no field for them.
      FrameLayout fragmentArea = rootView.findViewById(id);
      if (fragmentArea == null) {
        break missingId;
      }

      id = R.id.listLayout;
      ConstraintLayout listLayout = rootView.findViewById(id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.rc_item;
      // Lookups stop at the first failure, so later ids are never checked once one is missing.
      RecyclerView rcItem = rootView.findViewById(id);
      if (rcItem == null) {
        break missingId;
      }

      id = R.id.topBgView;
      View topBgView = rootView.findViewById(id);
      if (topBgView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvTypeName;
      TextView tvTypeName = rootView.findViewById(id);
      if (tvTypeName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // ten lookups pass.
      return new StoreSeeAllBinding((ConstraintLayout) rootView, btnBack, btnFavorite, cutoutView,
          favoriteNewBadge, fragmentArea, listLayout, rcItem, topBgView, topLayout, tvTypeName);
    }
    // e.g. if rc_item is missing, the six earlier lookups succeed, id still holds R.id.rc_item,
    // and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
