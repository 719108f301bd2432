/*
 * Holds typed references to two item slots, first and second, in the layout_recommend_item_list
 * layout; each slot has its own container, images, icons and texts. inflate adds the layout's
 * contents to a required parent and binds that parent, so getRoot is the parent and not an
 * inflated child. bind resolves eighteen ids in a fixed order and throws NullPointerException
 * naming the first one it cannot find.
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

import java.util.Objects;
import androidx.viewbinding.ViewBinding;

public final class ItemRecommendBinding implements ViewBinding {
  /**
   * The view passed to bind, which after inflate is the caller's own parent.
   */
  private final View rootView;

  /**
   * Each first-prefixed field has a second-prefixed counterpart with the same suffix that refers
   * to the matching view in the other slot.
   */
  public final ImageView firstFavoriteIcon;

  public final ImageView firstImageView;

  public final ConstraintLayout firstItem;

  public final ImageView firstNewIcon;

  public final RoundedConstraintLayout firstSmallImageBg;

  public final ImageView firstSmallImageView;

  public final TextView firstSubtitleText;

  public final TextView firstTitleText;

  public final ImageView secondFavoriteIcon;

  public final ImageView secondImageView;

  public final ConstraintLayout secondItem;

  public final ImageView secondNewIcon;

  public final RoundedConstraintLayout secondSmallImageBg;

  public final ImageView secondSmallImageView;

  public final TextView secondSubtitleText;

  public final TextView secondTitleText;

  /**
   * Parameters follow bind's lookup order, all of the first slot and then all of the second.
   */
  private ItemRecommendBinding(View rootView, ImageView firstFavoriteIcon,
      RoundedConstraintLayout firstImageBg, ImageView firstImageView, ConstraintLayout firstItem,
      ImageView firstNewIcon, RoundedConstraintLayout firstSmallImageBg,
      ImageView firstSmallImageView, TextView firstSubtitleText, TextView firstTitleText,
      ImageView secondFavoriteIcon, RoundedConstraintLayout secondImageBg,
      ImageView secondImageView, ConstraintLayout secondItem, ImageView secondNewIcon,
      RoundedConstraintLayout secondSmallImageBg, ImageView secondSmallImageView,
      TextView secondSubtitleText, TextView secondTitleText) {
    this.rootView = rootView;
    this.firstFavoriteIcon = firstFavoriteIcon;
    this.firstImageView = firstImageView;
    this.firstItem = firstItem;
    this.firstNewIcon = firstNewIcon;
    this.firstSmallImageBg = firstSmallImageBg;
    this.firstSmallImageView = firstSmallImageView;
    this.firstSubtitleText = firstSubtitleText;
    this.firstTitleText = firstTitleText;
    this.secondFavoriteIcon = secondFavoriteIcon;
    this.secondImageView = secondImageView;
    this.secondItem = secondItem;
    this.secondNewIcon = secondNewIcon;
    this.secondSmallImageBg = secondSmallImageBg;
    this.secondSmallImageView = secondSmallImageView;
    this.secondSubtitleText = secondSubtitleText;
    this.secondTitleText = secondTitleText;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ItemRecommendBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // The result is discarded; the call only makes a null parent fail before inflating, with the
    // message parent.
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent, the two-argument inflate attaches the inflated content to it.
    inflater.inflate(R.layout.layout_recommend_item_list, parent);
    // Binding the parent makes it the binding's root.
    return bind(parent);
  }

  /**
   * findViewById on rootView checks the root itself and every nested descendant, so the first
   * match in traversal order wins for each id.
   */
  public static ItemRecommendBinding bind(View rootView) {
    // Look up every required child; the first missing id is reported below.
    int id;
    missingId: {
      // Each step assigns id before its lookup so a failure can report which view was missing; a
      // view that is found but has an unexpected type throws ClassCastException instead.
      id = R.id.first_favoriteIcon;
      ImageView firstFavoriteIcon = (ImageView) rootView.findViewById(id);
      if (firstFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.first_imageBg;
      RoundedConstraintLayout firstImageBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (firstImageBg == null) {
        break missingId;
      }

      id = R.id.first_imageView;
      ImageView firstImageView = (ImageView) rootView.findViewById(id);
      if (firstImageView == null) {
        break missingId;
      }

      // The two container ids, firstItem and secondItem, are camel-cased without an underscore,
      // unlike the other ids here, and the layout's ids must match these exact names.
      id = R.id.firstItem;
      ConstraintLayout firstItem = (ConstraintLayout) rootView.findViewById(id);
      if (firstItem == null) {
        break missingId;
      }

      id = R.id.first_newIcon;
      ImageView firstNewIcon = (ImageView) rootView.findViewById(id);
      if (firstNewIcon == null) {
        break missingId;
      }

      id = R.id.first_smallImageBg;
      RoundedConstraintLayout firstSmallImageBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (firstSmallImageBg == null) {
        break missingId;
      }

      id = R.id.first_smallImageView;
      ImageView firstSmallImageView = (ImageView) rootView.findViewById(id);
      if (firstSmallImageView == null) {
        break missingId;
      }

      id = R.id.first_subtitleText;
      TextView firstSubtitleText = (TextView) rootView.findViewById(id);
      if (firstSubtitleText == null) {
        break missingId;
      }

      id = R.id.first_titleText;
      TextView firstTitleText = (TextView) rootView.findViewById(id);
      if (firstTitleText == null) {
        break missingId;
      }

      // Second-slot lookups start here, so a missing second-slot view fails the whole bind even
      // when the first slot is complete.
      id = R.id.second_favoriteIcon;
      ImageView secondFavoriteIcon = (ImageView) rootView.findViewById(id);
      if (secondFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.second_imageBg;
      RoundedConstraintLayout secondImageBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (secondImageBg == null) {
        break missingId;
      }

      id = R.id.second_imageView;
      ImageView secondImageView = (ImageView) rootView.findViewById(id);
      if (secondImageView == null) {
        break missingId;
      }

      // The second container is looked up by its own id, separately from the first, so both
      // containers must exist in the layout.
      id = R.id.secondItem;
      ConstraintLayout secondItem = (ConstraintLayout) rootView.findViewById(id);
      if (secondItem == null) {
        break missingId;
      }

      id = R.id.second_newIcon;
      ImageView secondNewIcon = (ImageView) rootView.findViewById(id);
      if (secondNewIcon == null) {
        break missingId;
      }

      id = R.id.second_smallImageBg;
      RoundedConstraintLayout secondSmallImageBg = (RoundedConstraintLayout) rootView.findViewById(id);
      if (secondSmallImageBg == null) {
        break missingId;
      }

      id = R.id.second_smallImageView;
      ImageView secondSmallImageView = (ImageView) rootView.findViewById(id);
      if (secondSmallImageView == null) {
        break missingId;
      }

      id = R.id.second_subtitleText;
      TextView secondSubtitleText = (TextView) rootView.findViewById(id);
      if (secondSubtitleText == null) {
        break missingId;
      }

      id = R.id.second_titleText;
      TextView secondTitleText = (TextView) rootView.findViewById(id);
      if (secondTitleText == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed, and the argument order must match the
      // constructor's parameter list exactly.
      return new ItemRecommendBinding(rootView, firstFavoriteIcon, firstImageBg, firstImageView,
          firstItem, firstNewIcon, firstSmallImageBg, firstSmallImageView, firstSubtitleText,
          firstTitleText, secondFavoriteIcon, secondImageBg, secondImageView, secondItem,
          secondNewIcon, secondSmallImageBg, secondSmallImageView, secondSubtitleText,
          secondTitleText);
    }
    // getResourceName returns package:type/entry for the failing id; it throws
    // Resources.NotFoundException instead if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
