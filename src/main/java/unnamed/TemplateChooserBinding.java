/*
 * Holds typed references to the views of the template chooser layout. inflate creates the root
 * without attaching it, optionally adds it to the parent, then calls bind. bind looks up nineteen
 * required children by ID in a fixed order, and the first missing one ends the search with a
 * NullPointerException naming its resource. The guideline, the error text and the view stub are
 * required but not stored. Three more views are looked up in the constructor with no null check,
 * so those fields may be null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.quavetia.stuckyi.presentation.toast.TooltipView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class TemplateChooserBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * Holds the CoordinatorLayout found under the cl_content_area ID.
   */
  public final CoordinatorLayout clContentArea;

  public final CutoutView cutoutView;

  public final TooltipView cvLikeTooltip;

  public final Group groupError;

  public final HorizontalScrollView hsvTagCloudArea;

  public final ImageView ivDummy;

  public final ImageView ivFavorite;

  public final LinearLayout firstTagRow;

  public final LinearLayout llSecondTagRow;

  public final RoundedConstraintLayout rclRetry;

  public final RecyclerView templateList;

  public final Toolbar toolbar;

  public final TextView collapseTitle;

  public final TextView titleText;

  public final TextView newLikeBadge;

  /**
   * Assigned by a lookup in the constructor with no null check, so it is null when the layout
   * lacks empty_list; callers must check before use.
   */
  public final View emptyList;

  /**
   * Null when the layout has no default_loading view, for the same reason as emptyList.
   */
  public final View defaultLoading;

  /**
   * Null when the layout has no top_loading view, for the same reason as emptyList.
   */
  public final View topLoading;

  /**
   * guideStart, errorText and debugSearchStub are not stored; bind passes them only after
   * confirming they exist.
   */
  private TemplateChooserBinding(ConstraintLayout rootView,
      AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout,
      CutoutView cutoutView, TooltipView likeTooltip, Group errorGroup,
      Guideline guideStart, HorizontalScrollView tagCloudScroll,
      ImageView dummyImage, ImageView favoriteImage,
      LinearLayout firstTagRow, LinearLayout secondTagRow,
      RoundedConstraintLayout retryLayout, RecyclerView templateList,
      Toolbar toolbar, TextView collapseTitle, TextView errorText,
      TextView titleText, TextView newLikeBadge,
      ViewStub debugSearchStub) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.clContentArea = coordinatorLayout;
    this.cutoutView = cutoutView;
    this.cvLikeTooltip = likeTooltip;
    this.groupError = errorGroup;
    this.hsvTagCloudArea = tagCloudScroll;
    this.ivDummy = dummyImage;
    this.ivFavorite = favoriteImage;
    this.firstTagRow = firstTagRow;
    this.llSecondTagRow = secondTagRow;
    this.rclRetry = retryLayout;
    this.templateList = templateList;
    this.toolbar = toolbar;
    this.collapseTitle = collapseTitle;
    this.titleText = titleText;
    this.newLikeBadge = newLikeBadge;
    // These lookups run here under rootView instead of in bind, and a failed lookup just leaves
    // the field null instead of throwing.
    this.emptyList = rootView.findViewById(R.id.empty_list);
    this.defaultLoading = rootView.findViewById(R.id.default_loading);
    this.topLoading = rootView.findViewById(R.id.top_loading);
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TemplateChooserBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent still supplies layout parameters, but the root is added only when attachToParent
    // is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_template_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateChooserBinding bind(View rootView) {
    // Tracks the ID of the current lookup so the code after the labeled block can report which
    // view was missing.
    int id;
    missingId: {
      id = R.id.abl_collapse_area;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.cl_content_area;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.cv_cutout;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.cv_like_tooltip;
      TooltipView likeTooltip = rootView.findViewById(id);
      if (likeTooltip == null) {
        break missingId;
      }

      id = R.id.group_error;
      Group errorGroup = rootView.findViewById(id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.guide_start;
      Guideline guideStart = rootView.findViewById(id);
      if (guideStart == null) {
        break missingId;
      }

      id = R.id.hsv_tag_cloud_area;
      HorizontalScrollView tagCloudScroll = rootView.findViewById(id);
      if (tagCloudScroll == null) {
        break missingId;
      }

      id = R.id.iv_dummy;
      ImageView dummyImage = rootView.findViewById(id);
      if (dummyImage == null) {
        break missingId;
      }

      id = R.id.iv_favorite;
      ImageView favoriteImage = rootView.findViewById(id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.ll_first_tag_row;
      LinearLayout firstTagRow = rootView.findViewById(id);
      if (firstTagRow == null) {
        break missingId;
      }

      id = R.id.ll_second_tag_row;
      LinearLayout secondTagRow = rootView.findViewById(id);
      if (secondTagRow == null) {
        break missingId;
      }

      id = R.id.rcl_retry;
      RoundedConstraintLayout retryLayout = rootView.findViewById(id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.rv_template_list;
      RecyclerView templateList = rootView.findViewById(id);
      if (templateList == null) {
        break missingId;
      }

      id = R.id.tb_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_collapse_title;
      TextView collapseTitle = rootView.findViewById(id);
      if (collapseTitle == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view_new_like_badge;
      TextView newLikeBadge = rootView.findViewById(id);
      if (newLikeBadge == null) {
        break missingId;
      }

      id = R.id.vs_contents_debug_search;
      ViewStub debugSearchStub = rootView.findViewById(id);
      if (debugSearchStub == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; swapping two TextViews or
      // ImageViews would still compile but bind the wrong views.
      return new TemplateChooserBinding((ConstraintLayout) rootView, appBarLayout,
          coordinatorLayout, cutoutView, likeTooltip, errorGroup, guideStart, tagCloudScroll,
          dummyImage, favoriteImage, firstTagRow, secondTagRow, retryLayout, templateList, toolbar,
          collapseTitle, errorText, titleText, newLikeBadge, debugSearchStub);
    }
    // Example: if iv_favorite is missing, the break leaves id at R.id.iv_favorite, so the message
    // ends with that resource's full name and the later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
