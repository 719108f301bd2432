/*
 * View binding for the fragment_submenu_background layout. inflate creates the layout and hands
 * its root to bind. bind looks up each required child by id, stops at the first absent one, and
 * throws naming it. The navigatorLayout child is itself bound through TimelineEditorBinding, and
 * container is the root view rather than a looked-up child. Of everything found, only five views
 * are kept as fields next to the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView;
import com.quavetia.stuckyi.engine.ZoomPanLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentSubmenuBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AllApplyView applyAllView;
  @NonNull
  public final RoundedConstraintLayout editGuideLayout;
  @NonNull
  public final HitGuideView hitGuideView;
  @NonNull
  public final ConstraintLayout container;
  @NonNull
  public final ZoomPanLayout zoomPanLayout;

  /**
   * Receives ten arguments but keeps five; editGuideText, both frame layouts and the navigator
   * binding are not stored.
   */
  private FragmentSubmenuBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull AllApplyView applyAllView, @NonNull RoundedConstraintLayout editGuideLayout,
      @NonNull TextView editGuideText, @NonNull FrameLayout frameLayout,
      @NonNull HitGuideView hitGuideView, @NonNull FrameLayout matchFragmentArea,
      @NonNull TimelineEditorBinding navigatorLayout, @NonNull ConstraintLayout container,
      @NonNull ZoomPanLayout zoomPanLayout) {
    this.rootView = rootView;
    this.applyAllView = applyAllView;
    this.editGuideLayout = editGuideLayout;
    this.hitGuideView = hitGuideView;
    this.container = container;
    this.zoomPanLayout = zoomPanLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubmenuBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; when attachToParent is true, parent must be non-null since
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_submenu_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubmenuBackgroundBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress for use in the error message.
    int id;
    missingId: {
      id = R.id.applyAllView;
      AllApplyView applyAllView = rootView.findViewById(id);
      if (applyAllView == null) {
        break missingId;
      }

      id = R.id.editGuidePopUpLayout;
      RoundedConstraintLayout editGuideLayout = rootView.findViewById(id);
      if (editGuideLayout == null) {
        break missingId;
      }

      id = R.id.edit_guide_text;
      TextView editGuideText = rootView.findViewById(id);
      if (editGuideText == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.hit_guide_view;
      HitGuideView hitGuideView = rootView.findViewById(id);
      if (hitGuideView == null) {
        break missingId;
      }

      id = R.id.match_fragment_area;
      FrameLayout matchFragmentArea = rootView.findViewById(id);
      if (matchFragmentArea == null) {
        break missingId;
      }

      id = R.id.navigatorLayout;
      // Fetched as a plain View because only its binding is needed; a missing view breaks out
      // before the nested bind runs.
      View navigatorLayout = rootView.findViewById(id);
      if (navigatorLayout == null) {
        break missingId;
      }
      // The nested binding does its own lookups inside navigatorLayout, and any exception it
      // throws propagates from here unchanged, without this method's message.
      TimelineEditorBinding binding_navigatorLayout = TimelineEditorBinding.bind(navigatorLayout);

      // container and rootView end up as the same object, so both refer to the root layout; this
      // cast fails if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // zoomPanLayout is checked only after the navigator binding succeeds, so an error inside
      // that binding hides a missing zoomPanLayout.
      id = R.id.zoomPanLayout;
      ZoomPanLayout zoomPanLayout = rootView.findViewById(id);
      if (zoomPanLayout == null) {
        break missingId;
      }

      return new FragmentSubmenuBackgroundBinding((ConstraintLayout) rootView, applyAllView,
          editGuideLayout, editGuideText, frameLayout, hitGuideView, matchFragmentArea,
          binding_navigatorLayout, container, zoomPanLayout);
    }
    // For instance, a layout lacking hit_guide_view leaves id at R.id.hit_guide_view, and the
    // message includes its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
