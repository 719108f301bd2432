/*
 * Binds the vh_effect_item layout to typed view references for an effect list item. inflate builds
 * the view tree from the layout and hands its root to bind. bind looks up each required child by
 * id, and either returns a binding holding them or throws when one is absent. The private
 * constructor sets the fields once, so callers read them and getRoot after either factory returns.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class EffectItemBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind fills it by casting the given view to
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final RoundedConstraintLayout adjustLayout;

  /**
   * Holds the ViewStub itself. Once a ViewStub is inflated, Android removes it from its parent, so
   * after that this field no longer refers to a view in the tree.
   */
  public final ViewStub contentsIdStub;

  public final ImageView favoriteIcon;

  public final RoundedConstraintLayout groupItemCountLayout;

  public final TextView groupItemCountText;

  public final ConstraintLayout imgLayout;

  public final RoundedConstraintLayout layoutDownload;

  public final RoundedConstraintLayout layoutLoading;

  public final ImageView loadingView;

  public final RoundedConstraintLayout selectBackground;

  public final ImageView selectorLayout;

  public final ImageView thumbIv;

  public final RoundedConstraintLayout thumbnailLayout;

  public final TextView title;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the arguments is
   * null.
   */
  private EffectItemBinding(ConstraintLayout rootView,
      RoundedConstraintLayout adjustLayout, ViewStub contentsIdStub,
      ImageView favoriteIcon, RoundedConstraintLayout groupItemCountLayout,
      TextView groupItemCountText, ConstraintLayout imgLayout,
      ImageView ivAdjust, RoundedConstraintLayout layoutDownload,
      RoundedConstraintLayout layoutLoading, ImageView loadingView,
      RoundedConstraintLayout selectBackground, ImageView selectorLayout,
      ImageView thumbIv, RoundedConstraintLayout thumbnailLayout,
      TextView title, TextView titleAdjust) {
    this.rootView = rootView;
    this.adjustLayout = adjustLayout;
    this.contentsIdStub = contentsIdStub;
    this.favoriteIcon = favoriteIcon;
    this.groupItemCountLayout = groupItemCountLayout;
    this.groupItemCountText = groupItemCountText;
    this.imgLayout = imgLayout;
    this.layoutDownload = layoutDownload;
    this.layoutLoading = layoutLoading;
    this.loadingView = loadingView;
    this.selectBackground = selectBackground;
    this.selectorLayout = selectorLayout;
    this.thumbIv = thumbIv;
    this.thumbnailLayout = thumbnailLayout;
    this.title = title;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching and adds the root by hand when asked, so bind always receives the
   * layout root. Passing parent still lets the inflater build layout params that suit it. If
   * attachToParent is true, parent must not be null, or addView throws.
   */
  public static EffectItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vh_effect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required ids one by one in a fixed order. findViewById searches rootView and
   * everything below it, so a matching id nested deeper also counts. A root that is not a
   * ConstraintLayout fails the cast below with a ClassCastException even when all children exist.
   */
  public static EffectItemBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adjust_layout;
      RoundedConstraintLayout adjustLayout = rootView.findViewById(id);
      if (adjustLayout == null) {
        break missingId;
      }

      id = R.id.contents_id_stub;
      ViewStub contentsIdStub = rootView.findViewById(id);
      if (contentsIdStub == null) {
        break missingId;
      }

      id = R.id.favorite_icon;
      ImageView favoriteIcon = rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.groupItemCountLayout;
      RoundedConstraintLayout groupItemCountLayout = rootView.findViewById(id);
      if (groupItemCountLayout == null) {
        break missingId;
      }

      id = R.id.groupItemCountText;
      TextView groupItemCountText = rootView.findViewById(id);
      if (groupItemCountText == null) {
        break missingId;
      }

      id = R.id.imgLayout;
      ConstraintLayout imgLayout = rootView.findViewById(id);
      if (imgLayout == null) {
        break missingId;
      }

      // iv_adjust, and title_adjust further down, are required like every other id here; a layout
      // lacking either makes bind throw.
      id = R.id.iv_adjust;
      ImageView ivAdjust = rootView.findViewById(id);
      if (ivAdjust == null) {
        break missingId;
      }

      id = R.id.layout_download;
      RoundedConstraintLayout layoutDownload = rootView.findViewById(id);
      if (layoutDownload == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      RoundedConstraintLayout layoutLoading = rootView.findViewById(id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ImageView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.select_background;
      RoundedConstraintLayout selectBackground = rootView.findViewById(id);
      if (selectBackground == null) {
        break missingId;
      }

      id = R.id.selector_layout;
      ImageView selectorLayout = rootView.findViewById(id);
      if (selectorLayout == null) {
        break missingId;
      }

      id = R.id.thumb_iv;
      ImageView thumbIv = rootView.findViewById(id);
      if (thumbIv == null) {
        break missingId;
      }

      id = R.id.thumbnail_layout;
      RoundedConstraintLayout thumbnailLayout = rootView.findViewById(id);
      if (thumbnailLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_adjust;
      TextView titleAdjust = rootView.findViewById(id);
      if (titleAdjust == null) {
        break missingId;
      }

      return new EffectItemBinding((ConstraintLayout) rootView, adjustLayout, contentsIdStub,
          favoriteIcon, groupItemCountLayout, groupItemCountText, imgLayout, ivAdjust,
          layoutDownload, layoutLoading, loadingView, selectBackground, selectorLayout, thumbIv,
          thumbnailLayout, title, titleAdjust);
    }
    // Reached only through a break, so id holds the first missing view's id. getResourceName turns
    // it into its package:type/entry name for the message, and itself throws
    // Resources.NotFoundException if these resources don't know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
