/*
 * Binds the views of the fragment_project_popup layout to typed fields: inflate builds the layout
 * and calls bind, and bind looks up 12 child views by id, throwing for the first one missing. Six
 * of those views are kept as public fields along with the root, while the five guidelines and
 * topLayout only have to be present. The root view is passed to the constructor twice, once as
 * rootView and once as root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.quavetia.stuckyi.common.component.InnerRoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ProjectPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so the layout may use any view type for this id; bind does no cast for
   * it.
   */
  @NonNull
  public final View closeBtnArea;

  @NonNull
  public final ImageView hideView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View useBtnArea;

  @NonNull
  public final TemplateVideoPlayView videoPlayView;

  @NonNull
  public final RoundedConstraintLayout videoPlayViewContainer;

  /**
   * Parameter order matches the call at the end of bind; with five Guideline parameters and two
   * plain View ones, a swapped argument of the same type would still compile.
   */
  private ProjectPopupBinding(@NonNull ConstraintLayout rootView, @NonNull View closeBtnArea,
      @NonNull ImageView hideView, @NonNull ImageView image, @NonNull Guideline layoutLeftGuide,
      @NonNull Guideline layoutRightGuide, @NonNull ConstraintLayout root,
      @NonNull Guideline schemeBtnTopGuide, @NonNull InnerRoundedConstraintLayout topLayout,
      @NonNull View useBtnArea, @NonNull Guideline videoBottomGuide,
      @NonNull TemplateVideoPlayView videoPlayView,
      @NonNull RoundedConstraintLayout videoPlayViewContainer, @NonNull Guideline videoTopGuide) {
    this.rootView = rootView;
    this.closeBtnArea = closeBtnArea;
    this.hideView = hideView;
    this.image = image;
    this.useBtnArea = useBtnArea;
    this.videoPlayView = videoPlayView;
    this.videoPlayViewContainer = videoPlayViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the layout's own root; attachToParent with a
    // null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_project_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectPopupBinding bind(@NonNull View rootView) {
    // On the first missing child, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.close_btn_area;
      View closeBtnArea = rootView.findViewById(R.id.close_btn_area);
      if (closeBtnArea == null) {
        break missingId;
      }

      id = R.id.hide_view;
      ImageView hideView = (ImageView) rootView.findViewById(R.id.hide_view);
      if (hideView == null) {
        break missingId;
      }

      // The layout's image view must carry this id.
      id = R.id.image;
      ImageView image = (ImageView) rootView.findViewById(R.id.image);
      if (image == null) {
        break missingId;
      }

      id = R.id.layout_left_guide;
      Guideline layoutLeftGuide = (Guideline) rootView.findViewById(R.id.layout_left_guide);
      if (layoutLeftGuide == null) {
        break missingId;
      }

      id = R.id.layout_right_guide;
      Guideline layoutRightGuide = (Guideline) rootView.findViewById(R.id.layout_right_guide);
      if (layoutRightGuide == null) {
        break missingId;
      }

      // This root cast sits between the lookups and has no id check; if rootView is not a
      // ConstraintLayout it throws ClassCastException here, but only once the first five lookups
      // have succeeded, since a missing view among them raises the missing-id error first.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.scheme_btn_top_guide;
      Guideline schemeBtnTopGuide = (Guideline) rootView.findViewById(R.id.scheme_btn_top_guide);
      if (schemeBtnTopGuide == null) {
        break missingId;
      }

      // Unlike the other ids this one is camel case, so the layout must declare exactly topLayout.
      id = R.id.topLayout;
      InnerRoundedConstraintLayout topLayout = (InnerRoundedConstraintLayout) rootView.findViewById(R.id.topLayout);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.use_btn_area;
      View useBtnArea = rootView.findViewById(R.id.use_btn_area);
      if (useBtnArea == null) {
        break missingId;
      }

      id = R.id.video_bottom_guide;
      Guideline videoBottomGuide = (Guideline) rootView.findViewById(R.id.video_bottom_guide);
      if (videoBottomGuide == null) {
        break missingId;
      }

      id = R.id.video_play_view;
      TemplateVideoPlayView videoPlayView = (TemplateVideoPlayView) rootView.findViewById(R.id.video_play_view);
      if (videoPlayView == null) {
        break missingId;
      }

      id = R.id.video_play_view_container;
      RoundedConstraintLayout videoPlayViewContainer = (RoundedConstraintLayout) rootView.findViewById(R.id.video_play_view_container);
      if (videoPlayViewContainer == null) {
        break missingId;
      }

      id = R.id.video_top_guide;
      Guideline videoTopGuide = (Guideline) rootView.findViewById(R.id.video_top_guide);
      if (videoTopGuide == null) {
        break missingId;
      }

      // Reached only when all 12 lookups found their views; root fills both the rootView and the
      // root parameters.
      return new ProjectPopupBinding(root, closeBtnArea, hideView, image,
          layoutLeftGuide, layoutRightGuide, root, schemeBtnTopGuide, topLayout, useBtnArea,
          videoBottomGuide, videoPlayView, videoPlayViewContainer, videoTopGuide);
    }
    // Worked case: if video_play_view is missing, the nine lookups before it succeed, id equals
    // R.id.video_play_view at the break, and the exception names that resource;
    // video_play_view_container and video_top_guide are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
