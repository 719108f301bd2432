/*
 * Binds the favourite audio item layout, R.layout.vh_favorite_project_audio_item, to typed view
 * references. inflate builds the tree and calls bind. bind first treats the top-level view as
 * contentLayout, then checks nineteen IDs in order, covering guidelines, two ViewStubs, images,
 * text views and the selector overlay. It throws a NullPointerException naming the first ID it
 * cannot find. The thumbnail, icon, selector and title views are then exposed as final fields that
 * never change after construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class VhFavoriteProjectAudioItemBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, because bind passes the top-level view for both, so layout
   * changes made through either reference affect the same view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView durationText;

  /**
   * Filled from R.id.emptyThumbnailView.
   */
  @NonNull
  public final RoundedConstraintLayout emptyThumbnailLayout;

  @NonNull
  public final ImageView epidemicIcon;

  @NonNull
  public final ImageView equalizerImage;

  /**
   * Filled from R.id.favoriteView.
   */
  @NonNull
  public final ImageView favoriteIcon;

  /**
   * Filled from R.id.loadingView.
   */
  @NonNull
  public final ImageView loadingImage;

  @NonNull
  public final ConstraintLayout selectorLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Receives all twenty-one views but keeps only the root and twelve of them. centerGuideLine,
   * both ViewStubs, imageLayout, newIcon, selectorDim, selectorImage and titleTextEndGuide are
   * checked for presence and then not stored, so giving callers access to any of them needs a new
   * field assigned here.
   */
  private VhFavoriteProjectAudioItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull Guideline centerGuideLine,
      @NonNull ViewStub contentsIdStub, @NonNull ViewStub contentsSelectorStub,
      @NonNull TextView durationText, @NonNull RoundedConstraintLayout emptyThumbnailLayout,
      @NonNull ImageView epidemicIcon, @NonNull ImageView equalizerImage,
      @NonNull ImageView favoriteIcon, @NonNull RoundedConstraintLayout imageLayout,
      @NonNull ImageView loadingImage, @NonNull ImageView newIcon,
      @NonNull RoundedConstraintLayout selectorDim, @NonNull ImageView selectorImage,
      @NonNull ConstraintLayout selectorLayout, @NonNull TextView subtitleText,
      @NonNull ImageView thumbnailView, @NonNull ConstraintLayout titleLayout,
      @NonNull TextView titleText, @NonNull Guideline titleTextEndGuide) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.durationText = durationText;
    this.emptyThumbnailLayout = emptyThumbnailLayout;
    this.epidemicIcon = epidemicIcon;
    this.equalizerImage = equalizerImage;
    this.favoriteIcon = favoriteIcon;
    this.loadingImage = loadingImage;
    this.selectorLayout = selectorLayout;
    this.subtitleText = subtitleText;
    this.thumbnailView = thumbnailView;
    this.titleLayout = titleLayout;
    this.titleText = titleText;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhFavoriteProjectAudioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters during inflation, and the view is attached
    // afterwards only when attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.vh_favorite_project_audio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhFavoriteProjectAudioItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast needs no lookup and cannot hit the missing-ID path, but a top-level view of
      // another type throws ClassCastException here before any ID is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.centerGuideLine;
      Guideline centerGuideLine = (Guideline) rootView.findViewById(id);
      if (centerGuideLine == null) {
        break missingId;
      }

      // A ViewStub removes itself from the tree when it is inflated, so running bind on a tree
      // where this stub or contents_selector_stub has already been inflated finds nothing under
      // its ID, unless the inflated layout carries that same ID, and bind then fails.
      id = R.id.contents_id_stub;
      ViewStub contentsIdStub = (ViewStub) rootView.findViewById(id);
      if (contentsIdStub == null) {
        break missingId;
      }

      id = R.id.contents_selector_stub;
      ViewStub contentsSelectorStub = (ViewStub) rootView.findViewById(id);
      if (contentsSelectorStub == null) {
        break missingId;
      }

      // Every step below assigns id before searching, so when a break leaves the block, id names
      // the view that was missing; the order of the steps decides which ID is reported when
      // several are absent.
      id = R.id.durationText;
      TextView durationText = (TextView) rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.emptyThumbnailView;
      RoundedConstraintLayout emptyThumbnailLayout = (RoundedConstraintLayout) rootView.findViewById(id);
      if (emptyThumbnailLayout == null) {
        break missingId;
      }

      id = R.id.epidemicIcon;
      ImageView epidemicIcon = (ImageView) rootView.findViewById(id);
      if (epidemicIcon == null) {
        break missingId;
      }

      id = R.id.equalizerImage;
      ImageView equalizerImage = (ImageView) rootView.findViewById(id);
      if (equalizerImage == null) {
        break missingId;
      }

      id = R.id.favoriteView;
      ImageView favoriteIcon = (ImageView) rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      RoundedConstraintLayout imageLayout = (RoundedConstraintLayout) rootView.findViewById(id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ImageView loadingImage = (ImageView) rootView.findViewById(id);
      if (loadingImage == null) {
        break missingId;
      }

      id = R.id.newIcon;
      ImageView newIcon = (ImageView) rootView.findViewById(id);
      if (newIcon == null) {
        break missingId;
      }

      id = R.id.selectorDim;
      RoundedConstraintLayout selectorDim = (RoundedConstraintLayout) rootView.findViewById(id);
      if (selectorDim == null) {
        break missingId;
      }

      id = R.id.selectorImage;
      ImageView selectorImage = (ImageView) rootView.findViewById(id);
      if (selectorImage == null) {
        break missingId;
      }

      // The selector overlay is found through four separate IDs: selectorDim, selectorImage,
      // selectorLayout and the contents_selector_stub above. Only selectorLayout is kept, so the
      // others are reached through it or by their own lookups.
      id = R.id.selectorLayout;
      ConstraintLayout selectorLayout = (ConstraintLayout) rootView.findViewById(id);
      if (selectorLayout == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = (TextView) rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.thumbnailView;
      ImageView thumbnailView = (ImageView) rootView.findViewById(id);
      if (thumbnailView == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      ConstraintLayout titleLayout = (ConstraintLayout) rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.titleTextEndGuide;
      Guideline titleTextEndGuide = (Guideline) rootView.findViewById(id);
      if (titleTextEndGuide == null) {
        break missingId;
      }

      return new VhFavoriteProjectAudioItemBinding((ConstraintLayout) rootView, contentLayout,
          centerGuideLine, contentsIdStub, contentsSelectorStub, durationText, emptyThumbnailLayout,
          epidemicIcon, equalizerImage, favoriteIcon, imageLayout, loadingImage, newIcon,
          selectorDim, selectorImage, selectorLayout, subtitleText, thumbnailView, titleLayout,
          titleText, titleTextEndGuide);
    }
    // For example, a tree without titleTextEndGuide reaches this point with id set to that ID, and
    // getResourceName turns it into the package:type/entry string that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
