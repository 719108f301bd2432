/*
 * View binding for the vh_customfilter layout: inflate builds the view tree and hands its root to
 * bind, which looks up seven child views by ID in a fixed order and keeps five of them in public
 * fields. The first ID that cannot be found ends the lookup with a NullPointerException naming
 * that resource, so removing or renaming one of these IDs in the layout fails at bind time rather
 * than at first use.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class CustomFilterItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final View lineView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView valueText;

  /**
   * The rounded background and the image container arrive only because bind requires them to
   * exist; neither is stored.
   */
  private CustomFilterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedConstraintLayout bgRoundedLayout, @NonNull ConstraintLayout imgLayout,
      @NonNull ImageView imageView, @NonNull ImageView selectIcon, @NonNull View lineView,
      @NonNull TextView textView, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.selectIcon = selectIcon;
    this.lineView = lineView;
    this.textView = textView;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so that the parent still supplies layout params, and
    // it is attached below only on request; a true attachToParent therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.vh_customfilter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFilterItemBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id still holding the ID that failed, so
    // the message names that exact view; a layout lacking iv_select, for example, reports that
    // resource rather than a generic error.
    missingId: {
      id = R.id.bg_roundedLayout;
      RoundedConstraintLayout bgRoundedLayout = rootView.findViewById(id);
      if (bgRoundedLayout == null) {
        break missingId;
      }

      id = R.id.imgLayout;
      ConstraintLayout imgLayout = rootView.findViewById(id);
      if (imgLayout == null) {
        break missingId;
      }

      id = R.id.iv;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_select;
      ImageView selectIcon = rootView.findViewById(id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.lineView;
      View lineView = rootView.findViewById(id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueText = rootView.findViewById(id);
      if (valueText == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top-level view is not a
      // ConstraintLayout.
      return new CustomFilterItemBinding((ConstraintLayout) rootView, bgRoundedLayout, imgLayout,
          imageView, selectIcon, lineView, textView, valueText);
    }
    // This is reached only through a break above, so id is always the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  /** The view holder's names for the icon, the selected mark and the value text. */
  @NonNull
  public ImageView getIv() {
    return imageView;
  }

  @NonNull
  public ImageView getIvSelect() {
    return selectIcon;
  }

  @NonNull
  public TextView getValueTextView() {
    return valueText;
  }
}
