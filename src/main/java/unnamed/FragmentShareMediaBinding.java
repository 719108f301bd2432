/*
 * Looks up the views of the share-media screen by resource ID and keeps them in public final
 * fields, so callers use these fields instead of searching the tree themselves. inflate builds the
 * tree from R.layout.fragment_share_media and passes it to bind, and bind can also be called
 * directly on a tree that is already inflated. bind runs eleven lookups in a fixed order and stops
 * at the first one that finds nothing, throwing a NullPointerException that names that ID. After
 * the constructor sets the references they never change.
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
import com.quavetia.stuckyi.common.view.FontTextView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentShareMediaBinding implements ViewBinding {
  /**
   * Same object as the view given to bind, cast to ConstraintLayout, and it is what getRoot
   * returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final ImageView previewPlayButton;

  /**
   * Holds the view found under R.id.share; the field name differs from the ID.
   */
  @NonNull
  public final RoundedConstraintLayout shareLayout;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView previewDurationText;

  @NonNull
  public final TextView toastText;

  @NonNull
  public final TextView descText;

  /**
   * Receives every view that bind found but stores only the ones that have a field, so saveTitle,
   * shareBottom, shareTop and the second root reference are not kept; exposing one of them means
   * adding a field and assigning it here.
   */
  private FragmentShareMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView doneButton,
      @NonNull ImageView previewPlayButton, @NonNull ConstraintLayout root, @NonNull FontTextView saveTitle,
      @NonNull RoundedConstraintLayout shareLayout, @NonNull ConstraintLayout shareBottom,
      @NonNull ImageView previewImage, @NonNull TextView previewDurationText,
      @NonNull ConstraintLayout shareTop, @NonNull TextView toastText,
      @NonNull TextView descText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.doneButton = doneButton;
    this.previewPlayButton = previewPlayButton;
    this.shareLayout = shareLayout;
    this.previewImage = previewImage;
    this.previewDurationText = previewDurationText;
    this.toastText = toastText;
    this.descText = descText;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false, so a non-null parent still supplies its
    // layout parameters, and the view is then added by hand. parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_share_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareMediaBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break out of this block leaves id
    // naming the first view not found, and the later lookups are skipped.
    missingId: {
      id = R.id.btn_share_back;
      ImageView backButton = (ImageView) rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_share_done;
      TextView doneButton = (TextView) rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.btn_share_preview_play;
      ImageView previewPlayButton = (ImageView) rootView.findViewById(id);
      if (previewPlayButton == null) {
        break missingId;
      }

      // The top-level view is reused here rather than looked up; if it is not a ConstraintLayout,
      // this cast throws ClassCastException before any missing-ID check is reached.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.save_title;
      FontTextView saveTitle = (FontTextView) rootView.findViewById(id);
      if (saveTitle == null) {
        break missingId;
      }

      id = R.id.share;
      RoundedConstraintLayout share = (RoundedConstraintLayout) rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.share_bottom;
      ConstraintLayout shareBottom = (ConstraintLayout) rootView.findViewById(id);
      if (shareBottom == null) {
        break missingId;
      }

      id = R.id.share_preview;
      ImageView sharePreview = (ImageView) rootView.findViewById(id);
      if (sharePreview == null) {
        break missingId;
      }

      id = R.id.share_preview_duration;
      TextView sharePreviewDuration = (TextView) rootView.findViewById(id);
      if (sharePreviewDuration == null) {
        break missingId;
      }

      id = R.id.share_top;
      ConstraintLayout shareTop = (ConstraintLayout) rootView.findViewById(id);
      if (shareTop == null) {
        break missingId;
      }

      id = R.id.topToastTextView;
      TextView topToastTextView = (TextView) rootView.findViewById(id);
      if (topToastTextView == null) {
        break missingId;
      }

      id = R.id.tv_shared_desc;
      TextView tvSharedDesc = (TextView) rootView.findViewById(id);
      if (tvSharedDesc == null) {
        break missingId;
      }

      return new FragmentShareMediaBinding((ConstraintLayout) rootView, backButton, doneButton,
          previewPlayButton, root, saveTitle, share, shareBottom, sharePreview,
          sharePreviewDuration, shareTop, topToastTextView, tvSharedDesc);
    }
    // getResourceName returns the package:type/entry form, so a tree lacking btn_share_done yields
    // a message ending in ":id/btn_share_done".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
