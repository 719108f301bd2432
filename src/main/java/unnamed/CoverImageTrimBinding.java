/*
 * Wraps the inflated cover-image trim layout and gives typed access to its root ConstraintLayout
 * and to seven of its child views. Callers either use inflate, which builds
 * fragment_cover_image_trim and passes the result to bind, or call bind directly on a view that is
 * already inflated. bind looks up eighteen required child ids in a fixed order and refuses to
 * build an instance if any one is absent. As a result, a binding it returns holds a non-null view
 * in every public field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.engine.StuckyiTextureView;
import com.quavetia.stuckyi.engine.ZoomPanLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class CoverImageTrimBinding implements ViewBinding {
  /**
   * Holds the root passed to bind after the cast to ConstraintLayout there; getRoot returns this
   * same object unchanged.
   */
  private final ConstraintLayout rootView;

  public final ImageView btnClose;

  public final ImageView btnFill;

  public final ImageView btnFit;

  public final View guideView;

  public final HitGuideView hitGuideView;

  public final ImageView btnOk;

  public final ZoomPanLayout zoomPanLayout;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the arguments
   * follow the same order as the lookups in bind.
   */
  private CoverImageTrimBinding(ConstraintLayout rootView, ImageView blockingView,
      ConstraintLayout bottomController, ImageView closeButton, ImageView fillButton,
      ImageView fitButton, ImageView okButton, ConstraintLayout editLayout,
      StuckyiTextureView glTextureView, View guideView, HitGuideView hitGuideView,
      ImageView ivLoading, ConstraintLayout loadingLayout, ImageView originRatioView,
      RoundedConstraintLayout roundSurfaceLayout, LinearLayout scaleMenuLayout,
      RelativeLayout surfaceHolder, ConstraintLayout topLayout, ZoomPanLayout zoomPanLayout) {
    this.rootView = rootView;
    this.btnClose = closeButton;
    this.btnFill = fillButton;
    this.btnFit = fitButton;
    this.guideView = guideView;
    this.hitGuideView = hitGuideView;
    this.btnOk = okButton;
    this.zoomPanLayout = zoomPanLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CoverImageTrimBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot fixed to false, so parent only supplies layout params and the
    // view is added by hand below. parent may be null only while attachToParent is false, because
    // addView on a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_cover_image_trim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required id is missing the exception comes after the
    // view has already been added to parent.
    return bind(root);
  }

  public static CoverImageTrimBinding bind(View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the break leaves it set to that
    // id so the message below can name the missing view.
    int id;
    // Labeled block: each break skips the return and falls through to the throw. The first absent
    // id in lookup order is the one reported, and later ids are never checked.
    missingId: {
      id = R.id.blocking_view;
      ImageView blockingView = rootView.findViewById(id);
      if (blockingView == null) {
        break missingId;
      }

      id = R.id.bottomController;
      ConstraintLayout bottomController = rootView.findViewById(id);
      if (bottomController == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btnFill;
      ImageView fillButton = rootView.findViewById(id);
      if (fillButton == null) {
        break missingId;
      }

      id = R.id.btnFit;
      ImageView fitButton = rootView.findViewById(id);
      if (fitButton == null) {
        break missingId;
      }

      id = R.id.btnOk;
      ImageView okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.editLayout;
      ConstraintLayout editLayout = rootView.findViewById(id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.gl_textureview_;
      StuckyiTextureView glTextureView = rootView.findViewById(id);
      if (glTextureView == null) {
        break missingId;
      }

      id = R.id.guideView;
      View guideView = rootView.findViewById(id);
      if (guideView == null) {
        break missingId;
      }

      id = R.id.hit_guide_view;
      HitGuideView hitGuideView = rootView.findViewById(id);
      if (hitGuideView == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = rootView.findViewById(id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.originRatioView;
      ImageView originRatioView = rootView.findViewById(id);
      if (originRatioView == null) {
        break missingId;
      }

      id = R.id.round_surface_layout;
      RoundedConstraintLayout roundSurfaceLayout = rootView.findViewById(id);
      if (roundSurfaceLayout == null) {
        break missingId;
      }

      id = R.id.scaleMenuLayout;
      LinearLayout scaleMenuLayout = rootView.findViewById(id);
      if (scaleMenuLayout == null) {
        break missingId;
      }

      id = R.id.surface_holder;
      RelativeLayout surfaceHolder = rootView.findViewById(id);
      if (surfaceHolder == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.zoomPanLayout;
      ZoomPanLayout zoomPanLayout = rootView.findViewById(id);
      if (zoomPanLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, and it
      // runs only after all eighteen lookups have passed.
      return new CoverImageTrimBinding((ConstraintLayout) rootView, blockingView, bottomController,
          closeButton, fillButton, fitButton, okButton, editLayout, glTextureView, guideView,
          hitGuideView, ivLoading, loadingLayout, originRatioView, roundSurfaceLayout,
          scaleMenuLayout, surfaceHolder, topLayout, zoomPanLayout);
    }
    // Turns the numeric id into its package-qualified resource name. For example, a missing btnOk
    // is reported with a name ending in id/btnOk.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
