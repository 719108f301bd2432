/*
 * Binds the favorite_image and favorite_layout children of the view_item_favorite layout. inflate
 * adds the layout's contents to a required parent and then binds that parent, so getRoot returns
 * the caller's parent, not a newly created view. bind throws NullPointerException naming the first
 * id it cannot find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;

import java.util.Objects;
import androidx.viewbinding.ViewBinding;

public final class ItemFavoriteSimpleBinding implements ViewBinding {
  /**
   * After inflate this is the caller's parent; after a direct bind it is whatever view was passed
   * in.
   */
  private final View rootView;

  public final ImageView favoriteImage;

  public final ConstraintLayout favoriteLayout;

  private ItemFavoriteSimpleBinding(View rootView, ImageView favoriteImage,
      ConstraintLayout favoriteLayout) {
    this.rootView = rootView;
    this.favoriteImage = favoriteImage;
    this.favoriteLayout = favoriteLayout;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ItemFavoriteSimpleBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // A null parent fails immediately with a NullPointerException whose message is parent.
    parent = (ViewGroup)Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated content to parent.
    inflater.inflate(R.layout.view_item_favorite, parent);
    // Lookups then search the parent's entire subtree, so an earlier child with the same id could
    // be matched.
    return ItemFavoriteSimpleBinding.bind((View)parent);
  }

  public static ItemFavoriteSimpleBinding bind(View rootView) {
    // Look up every required child; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.favorite_image;
      ImageView favoriteImage = (ImageView) rootView.findViewById(id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.favorite_layout;
      ConstraintLayout favoriteLayout = (ConstraintLayout) rootView.findViewById(id);
      if (favoriteLayout == null) {
        break missingId;
      }

      // Reached only when both lookups succeed.
      return new ItemFavoriteSimpleBinding(rootView, favoriteImage, favoriteLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
