/*
 * Binds the vh_submenu layout to typed references for a submenu item's short and long icon and
 * name views. inflate builds the tree and passes its root to bind. bind resolves the four ids in
 * order and returns a binding, or throws an exception naming the first missing one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class SubmenuItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView icon;

  public final ImageView longIcon;

  public final TextView nameText;

  public final TextView longNameText;

  private SubmenuItemBinding(ConstraintLayout rootView, ImageView icon,
      ImageView longIcon, TextView nameText, TextView longNameText) {
    this.rootView = rootView;
    this.icon = icon;
    this.longIcon = longIcon;
    this.nameText = nameText;
    this.longNameText = longNameText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached so that bind receives the layout root rather than parent. parent must be
   * non-null when attachToParent is true, because addView is then called on it.
   */
  public static SubmenuItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vh_submenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById also matches rootView itself and views nested at any depth, so each id only has
   * to appear somewhere in the tree.
   */
  public static SubmenuItemBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.iv;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_long;
      ImageView longIcon = rootView.findViewById(id);
      if (longIcon == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.name_tv_long;
      TextView longNameText = rootView.findViewById(id);
      if (longNameText == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout root is not a ConstraintLayout, even
      // when all four views were found.
      return new SubmenuItemBinding((ConstraintLayout) rootView, icon, longIcon, nameText,
          longNameText);
    }
    // id still holds the id whose lookup broke out of the block, and getResourceName converts it
    // to a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
