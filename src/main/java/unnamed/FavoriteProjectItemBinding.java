/*
 * Holds typed references to the views of the favorite project item list layout. inflate builds the
 * view tree and hands it to bind. bind looks up each required child by id, stops at the first one
 * that is absent, and throws with that view's resource name. A binding that is returned therefore
 * has every public field set, and those fields can be read without null checks. getRoot returns
 * the top view, which bind casts to ConstraintLayout.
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

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.FavoriteToggleView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FavoriteProjectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FavoriteToggleView btnPackFavorite;

  @NonNull
  public final RoundedConstraintLayout btnStickerPack;

  @NonNull
  public final View disableView;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final RoundedConstraintLayout placeholderButton;

  @NonNull
  public final ConstraintLayout placeholderLayout;

  @NonNull
  public final ConstraintLayout stickerPackInfoLayout;

  @NonNull
  public final TextView tvPackInfo;

  @NonNull
  public final TextView tvPackInfoCount;

  /**
   * Private, so bind is the only way to build an instance, and bind passes in only views it has
   * already found.
   */
  private FavoriteProjectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull FavoriteToggleView btnPackFavorite,
      @NonNull RoundedConstraintLayout btnStickerPack, @NonNull View disableView,
      @NonNull RecyclerView itemList, @NonNull RoundedConstraintLayout placeholderButton,
      @NonNull ConstraintLayout placeholderLayout, @NonNull TextView placeholderText,
      @NonNull ConstraintLayout stickerPackInfoLayout, @NonNull TextView tvPackInfo,
      @NonNull TextView tvPackInfoCount) {
    this.rootView = rootView;
    this.btnPackFavorite = btnPackFavorite;
    this.btnStickerPack = btnStickerPack;
    this.disableView = disableView;
    this.itemList = itemList;
    this.placeholderButton = placeholderButton;
    this.placeholderLayout = placeholderLayout;
    this.stickerPackInfoLayout = stickerPackInfoLayout;
    this.tvPackInfo = tvPackInfo;
    this.tvPackInfoCount = tvPackInfoCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteProjectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params without adding
    // the view. Adding happens separately below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_favorite_project_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on every inflate, so a layout that lacks one of the ids fails here and not later
    // at a field access.
    return bind(root);
  }

  @NonNull
  public static FavoriteProjectItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup writes its id into id before searching, so a break leaves the id of the view
    // that failed. The order of the checks decides which id is reported when several are missing.
    missingId: {
      // If the layout's top view is not a ConstraintLayout, this cast throws ClassCastException
      // instead of the missing-view error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.btnPackFavorite;
      // findViewById searches rootView and its whole subtree, so views nested inside inner layouts
      // are found too.
      FavoriteToggleView btnPackFavorite = (FavoriteToggleView) rootView.findViewById(id);
      if (btnPackFavorite == null) {
        break missingId;
      }

      id = R.id.btnStickerPack;
      RoundedConstraintLayout btnStickerPack = (RoundedConstraintLayout) rootView.findViewById(id);
      if (btnStickerPack == null) {
        break missingId;
      }

      id = R.id.disableView;
      View disableView = rootView.findViewById(id);
      if (disableView == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = (RecyclerView) rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.placeholderButton;
      RoundedConstraintLayout placeholderButton = (RoundedConstraintLayout) rootView.findViewById(id);
      if (placeholderButton == null) {
        break missingId;
      }

      id = R.id.placeholderLayout;
      ConstraintLayout placeholderLayout = (ConstraintLayout) rootView.findViewById(id);
      if (placeholderLayout == null) {
        break missingId;
      }

      id = R.id.placeholderText;
      TextView placeholderText = (TextView) rootView.findViewById(id);
      if (placeholderText == null) {
        break missingId;
      }

      id = R.id.stickerPackInfoLayout;
      ConstraintLayout stickerPackInfoLayout = (ConstraintLayout) rootView.findViewById(id);
      if (stickerPackInfoLayout == null) {
        break missingId;
      }

      id = R.id.tvPackInfo;
      TextView tvPackInfo = (TextView) rootView.findViewById(id);
      if (tvPackInfo == null) {
        break missingId;
      }

      id = R.id.tvPackInfoCount;
      TextView tvPackInfoCount = (TextView) rootView.findViewById(id);
      if (tvPackInfoCount == null) {
        break missingId;
      }

      return new FavoriteProjectItemBinding((ConstraintLayout) rootView, root, btnPackFavorite,
          btnStickerPack, disableView, itemList, placeholderButton, placeholderLayout,
          placeholderText, stickerPackInfoLayout, tvPackInfo, tvPackInfoCount);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // missing view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
