/*
 * View binding for vh_store_sub_sticker: inflate creates the tree and bind collects eight views,
 * seven by ID plus the root itself as contentLayout, storing all but one in public fields. Lookups
 * run in a fixed order and stop at the first absent ID, throwing a NullPointerException with that
 * resource's name. This way a layout change that drops a view fails at bind time.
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

public final class VhStoreSubStickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, since bind casts the root instead of looking a child up.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView newIcon;

  @NonNull
  public final RoundedConstraintLayout smallImageBg;

  @NonNull
  public final ImageView smallImageView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * imageBg is required to exist by bind but is not kept in a field.
   */
  private VhStoreSubStickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView favoriteIcon,
      @NonNull RoundedConstraintLayout imageBg, @NonNull ImageView imageView,
      @NonNull ImageView newIcon, @NonNull RoundedConstraintLayout smallImageBg,
      @NonNull ImageView smallImageView, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.favoriteIcon = favoriteIcon;
    this.imageView = imageView;
    this.newIcon = newIcon;
    this.smallImageBg = smallImageBg;
    this.smallImageView = smallImageView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhStoreSubStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent still provides layout params; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.vh_store_sub_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhStoreSubStickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as the content layout, so this cast throws ClassCastException before any
      // lookup if the layout's root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // Each lookup that returns null breaks out with id set to the view it was seeking, which the
      // throw below reports by resource name.
      id = R.id.favoriteIcon;
      ImageView favoriteIcon = rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.imageBg;
      RoundedConstraintLayout imageBg = rootView.findViewById(id);
      if (imageBg == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.newIcon;
      ImageView newIcon = rootView.findViewById(id);
      if (newIcon == null) {
        break missingId;
      }

      id = R.id.smallImageBg;
      RoundedConstraintLayout smallImageBg = rootView.findViewById(id);
      if (smallImageBg == null) {
        break missingId;
      }

      id = R.id.smallImageView;
      ImageView smallImageView = rootView.findViewById(id);
      if (smallImageView == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The first two arguments are the same object, so rootView and contentLayout always refer to
      // one view.
      return new VhStoreSubStickerBinding((ConstraintLayout) rootView, contentLayout, favoriteIcon,
          imageBg, imageView, newIcon, smallImageBg, smallImageView, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
