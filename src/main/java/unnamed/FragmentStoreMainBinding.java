/*
 * Holds typed references to the views of the fragment_store_main layout, such as the app bar, the
 * item list, the favorite controls and the error and retry areas. inflate creates the tree without
 * attaching, optionally adds it to the parent, then hands the root to bind. bind looks up
 * seventeen IDs in a fixed order and throws a NullPointerException naming the first one absent.
 * Only twelve of those views become public fields; the others are still required in the layout
 * because bind checks for them before building the binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentStoreMainBinding implements ViewBinding {
  /**
   * Layout root from getRoot; bind casts it to ConstraintLayout only after every lookup has
   * passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView collapseTitleText;

  @NonNull
  public final CutoutView cutoutView;

  @NonNull
  public final ImageView dummyImage;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final ConstraintLayout favoriteLayout;

  @NonNull
  public final RoundedConstraintLayout favoriteNewBadge;

  @NonNull
  public final ImageView favoriteView;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final RoundedConstraintLayout retryLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Of the seventeen views taken after the root, collapseLayout, coordLayout, guideLineTop,
   * toolbar and tvError are not stored, so callers cannot reach them through this binding.
   */
  private FragmentStoreMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CollapsingToolbarLayout collapseLayout,
      @NonNull TextView collapseTitleText, @NonNull CoordinatorLayout coordLayout,
      @NonNull CutoutView cutoutView, @NonNull ImageView dummyImage,
      @NonNull ConstraintLayout errorLayout, @NonNull ConstraintLayout favoriteLayout,
      @NonNull RoundedConstraintLayout favoriteNewBadge, @NonNull ImageView favoriteView,
      @NonNull Guideline guideLineTop, @NonNull RecyclerView itemList,
      @NonNull RoundedConstraintLayout retryLayout, @NonNull TextView titleText,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout topLayout, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.collapseTitleText = collapseTitleText;
    this.cutoutView = cutoutView;
    this.dummyImage = dummyImage;
    this.errorLayout = errorLayout;
    this.favoriteLayout = favoriteLayout;
    this.favoriteNewBadge = favoriteNewBadge;
    this.favoriteView = favoriteView;
    this.itemList = itemList;
    this.retryLayout = retryLayout;
    this.titleText = titleText;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so attaching is done by addView below; a non-null parent still
    // gives the root its layout params.
    View root = inflater.inflate(R.layout.fragment_store_main, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreMainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID that failed, which
    // the code after the block reports.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapseLayout;
      CollapsingToolbarLayout collapseLayout = rootView.findViewById(id);
      if (collapseLayout == null) {
        break missingId;
      }

      id = R.id.collapseTitleText;
      TextView collapseTitleText = rootView.findViewById(id);
      if (collapseTitleText == null) {
        break missingId;
      }

      id = R.id.coordLayout;
      CoordinatorLayout coordLayout = rootView.findViewById(id);
      if (coordLayout == null) {
        break missingId;
      }

      id = R.id.cutoutView;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.dummyImage;
      ImageView dummyImage = rootView.findViewById(id);
      if (dummyImage == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      ConstraintLayout errorLayout = rootView.findViewById(id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.favoriteLayout;
      ConstraintLayout favoriteLayout = rootView.findViewById(id);
      if (favoriteLayout == null) {
        break missingId;
      }

      id = R.id.favoriteNewBadge;
      RoundedConstraintLayout favoriteNewBadge = rootView.findViewById(id);
      if (favoriteNewBadge == null) {
        break missingId;
      }

      id = R.id.favoriteView;
      ImageView favoriteView = rootView.findViewById(id);
      if (favoriteView == null) {
        break missingId;
      }

      // A Guideline is a View, so findViewById finds it like any other child, and a missing one
      // fails the bind even though it is not kept.
      id = R.id.guideLineTop;
      Guideline guideLineTop = rootView.findViewById(id);
      if (guideLineTop == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.retryLayout;
      RoundedConstraintLayout retryLayout = rootView.findViewById(id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      // The cast runs only after all seventeen lookups succeed, so a root of another type fails
      // here with a ClassCastException rather than a missing-view error.
      return new FragmentStoreMainBinding((ConstraintLayout) rootView, appBarLayout,
          collapseLayout, collapseTitleText, coordLayout, cutoutView, dummyImage, errorLayout,
          favoriteLayout, favoriteNewBadge, favoriteView, guideLineTop, itemList, retryLayout,
          titleText, toolbar, topLayout, tvError);
    }
    // getResourceName gives the package:type/entry name of the failed id, so the message names the
    // view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
