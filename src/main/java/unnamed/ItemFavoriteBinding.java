/*
 * Holds typed references to the child views of the vh_store_edit_favorite layout, whose root is a
 * ConstraintLayout. inflate builds the view tree and hands its root to bind, which resolves each
 * child by id and throws NullPointerException naming the first id it cannot find. Every field is
 * set once in the private constructor and read directly by callers.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ItemFavoriteBinding implements ViewBinding {
  /**
   * The same object as itemLayout, because bind casts the root to ConstraintLayout for both.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout itemLayout;

  public final TextView durationText;

  public final ImageView favoriteIcon;

  public final RoundedConstraintLayout imageBg;

  public final ImageView imageView;

  public final ImageView newIcon;

  public final ImageView nonSelectIcon;

  public final ImageView selectIcon;

  public final RoundedConstraintLayout smallImageBg;

  public final ImageView smallImageView;

  public final TextView subtitleText;

  public final TextView titleText;

  /**
   * Parameters follow bind's lookup order, with the root and itemLayout first.
   */
  private ItemFavoriteBinding(ConstraintLayout rootView, ConstraintLayout itemLayout,
      RoundedConstraintLayout durationBg, TextView durationText, ImageView favoriteIcon,
      RoundedConstraintLayout imageBg, ImageView imageView, ImageView newIcon,
      ImageView nonSelectIcon, ImageView selectIcon, RoundedConstraintLayout smallImageBg,
      ImageView smallImageView, TextView subtitleText, TextView titleText) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.durationText = durationText;
    this.favoriteIcon = favoriteIcon;
    this.imageBg = imageBg;
    this.imageView = imageView;
    this.newIcon = newIcon;
    this.nonSelectIcon = nonSelectIcon;
    this.selectIcon = selectIcon;
    this.smallImageBg = smallImageBg;
    this.smallImageView = smallImageView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  public ConstraintLayout getRoot() {
    // Returns the inflated layout's own root, not the parent it may have been added to.
    return rootView;
  }

  public static ItemFavoriteBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent supply layout params without
    // adding the view, which is added below only on request.
    View root = inflater.inflate(R.layout.vh_store_edit_favorite, parent, false);
    if (attachToParent) {
      // The parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemFavoriteBinding bind(View rootView) {
    // Look up every required child; the first missing id is reported below.
    int id;
    missingId: {
      // The root serves as itemLayout, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;
      id = R.id.durationBg;
      // findViewById searches the whole subtree, including the root, and the cast throws
      // ClassCastException if the view with this id has a different type.
      RoundedConstraintLayout durationBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (durationBg == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = (TextView) rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = (ImageView) rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.imageBg;
      RoundedConstraintLayout imageBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (imageBg == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.newIcon;
      ImageView newIcon = (ImageView) rootView.findViewById(id);
      if (newIcon == null) {
        break missingId;
      }

      id = R.id.nonSelectIcon;
      ImageView nonSelectIcon = (ImageView) rootView.findViewById(id);
      if (nonSelectIcon == null) {
        break missingId;
      }

      id = R.id.selectIcon;
      ImageView selectIcon = (ImageView) rootView.findViewById(id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.smallImageBg;
      RoundedConstraintLayout smallImageBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (smallImageBg == null) {
        break missingId;
      }

      id = R.id.smallImageView;
      ImageView smallImageView = (ImageView) rootView.findViewById(id);
      if (smallImageView == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = (TextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed.
      return new ItemFavoriteBinding((ConstraintLayout) rootView, itemLayout, durationBg, durationText,
          favoriteIcon, imageBg, imageView, newIcon, nonSelectIcon, selectIcon, smallImageBg,
          smallImageView, subtitleText, titleText);
    }
    // id still holds the failed lookup's id because each step assigns it before searching;
    // getResourceName returns the package:type/entry form used in the message.
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
