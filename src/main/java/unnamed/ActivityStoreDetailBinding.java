/*
 * Holds typed references to the views of the activity_store_detail layout, looked up once by ID so
 * callers need no repeated findViewById calls. inflate builds the view tree without attaching it,
 * adds it to the parent only when asked, then hands the root to bind. bind looks up every required
 * ID in a fixed order and stops at the first one absent, throwing a NullPointerException that
 * names that resource. Some views are looked up and passed to the constructor but not kept as
 * fields, so the layout must contain them even though callers cannot reach them here.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ActivityStoreDetailBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot; bind casts the inflated root to ConstraintLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnBackToStore;

  @NonNull
  public final ImageButton btnFavoriteList;

  @NonNull
  public final TextView centerToast;

  @NonNull
  public final CutoutView cutoutView;

  @NonNull
  public final RoundedConstraintLayout favoriteNewBadge;

  @NonNull
  public final ConstraintLayout favoriteTooltipLayout;

  @NonNull
  public final ImageView ivSwipeTooltip;

  @NonNull
  public final ConstraintLayout swipeTooltipLayout;

  @NonNull
  public final TextView topToast;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Takes the root plus fourteen views, but fragmentArea, ivTooltipTop and listLayout are not
   * stored; they arrive only because bind checks that they exist.
   */
  private ActivityStoreDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnBackToStore,
      @NonNull ImageButton btnFavoriteList, @NonNull TextView centerToast,
      @NonNull CutoutView cutoutView, @NonNull RoundedConstraintLayout favoriteNewBadge,
      @NonNull ConstraintLayout favoriteTooltipLayout, @NonNull FrameLayout fragmentArea,
      @NonNull ImageView ivSwipeTooltip, @NonNull ImageView ivTooltipTop,
      @NonNull ConstraintLayout listLayout, @NonNull ConstraintLayout swipeTooltipLayout,
      @NonNull TextView topToast, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBackToStore = btnBackToStore;
    this.btnFavoriteList = btnFavoriteList;
    this.centerToast = centerToast;
    this.cutoutView = cutoutView;
    this.favoriteNewBadge = favoriteNewBadge;
    this.favoriteTooltipLayout = favoriteTooltipLayout;
    this.ivSwipeTooltip = ivSwipeTooltip;
    this.swipeTooltipLayout = swipeTooltipLayout;
    this.topToast = topToast;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params generated from a parent and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so attaching is done by the explicit addView below; a non-null
    // parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_store_detail, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoreDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any break leaves this block and skips the return, so reaching the code after it means the
    // lookup for the current id failed.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBackToStore;
      ImageButton btnBackToStore = rootView.findViewById(id);
      if (btnBackToStore == null) {
        break missingId;
      }

      id = R.id.btnFavoriteList;
      ImageButton btnFavoriteList = rootView.findViewById(id);
      if (btnFavoriteList == null) {
        break missingId;
      }

      id = R.id.center_toast;
      TextView centerToast = rootView.findViewById(id);
      if (centerToast == null) {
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

      id = R.id.favoriteTooltipLayout;
      ConstraintLayout favoriteTooltipLayout = rootView.findViewById(id);
      if (favoriteTooltipLayout == null) {
        break missingId;
      }

      id = R.id.fragmentArea;
      FrameLayout fragmentArea = rootView.findViewById(id);
      if (fragmentArea == null) {
        break missingId;
      }

      id = R.id.ivSwipeTooltip;
      ImageView ivSwipeTooltip = rootView.findViewById(id);
      if (ivSwipeTooltip == null) {
        break missingId;
      }

      id = R.id.ivTooltipTop;
      ImageView ivTooltipTop = rootView.findViewById(id);
      if (ivTooltipTop == null) {
        break missingId;
      }

      id = R.id.listLayout;
      ConstraintLayout listLayout = rootView.findViewById(id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.swipeTooltipLayout;
      ConstraintLayout swipeTooltipLayout = rootView.findViewById(id);
      if (swipeTooltipLayout == null) {
        break missingId;
      }

      id = R.id.top_toast;
      TextView topToast = rootView.findViewById(id);
      if (topToast == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException rather than a missing-view error.
      return new ActivityStoreDetailBinding((ConstraintLayout) rootView, btnBack, btnBackToStore,
          btnFavoriteList, centerToast, cutoutView, favoriteNewBadge, favoriteTooltipLayout,
          fragmentArea, ivSwipeTooltip, ivTooltipTop, listLayout, swipeTooltipLayout, topToast,
          viewPager);
    }
    // getResourceName turns the numeric id into the package:type/entry form, so the message names
    // the missing view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
