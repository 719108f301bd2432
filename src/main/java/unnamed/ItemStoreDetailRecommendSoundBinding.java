/*
 * View binding for the vh_store_detail_recommend_sound_list layout, even though the class name
 * suggests a different layout name. contentLayout is the root view itself and is not looked up by
 * id. bind then requires eight children by id in order and throws a NullPointerException naming
 * the first one missing. All of those children except imageBg are exposed as fields.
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

public final class ItemStoreDetailRecommendSoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageView epidemicIcon;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView newIcon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * imageBg is accepted only so that bind's presence check covers it. No field stores it.
   */
  private ItemStoreDetailRecommendSoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView durationText,
      @NonNull ImageView epidemicIcon, @NonNull ImageView favoriteIcon,
      @NonNull RoundedConstraintLayout imageBg, @NonNull ImageView imageView,
      @NonNull ImageView newIcon, @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.durationText = durationText;
    this.epidemicIcon = epidemicIcon;
    this.favoriteIcon = favoriteIcon;
    this.imageView = imageView;
    this.newIcon = newIcon;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStoreDetailRecommendSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added explicitly, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.vh_store_detail_recommend_sound_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStoreDetailRecommendSoundBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException at once, and the root itself can never be reported as missing.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.durationText;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.epidemicIcon;
      ImageView epidemicIcon = rootView.findViewById(id);
      if (epidemicIcon == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = rootView.findViewById(id);
      if (favoriteIcon == null) {
        break missingId;
      }

      // imageBg must exist for binding to succeed, even though the binding does not keep it.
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

      // rootView and contentLayout are passed separately but refer to one view.
      return new ItemStoreDetailRecommendSoundBinding((ConstraintLayout) rootView, contentLayout,
          durationText, epidemicIcon, favoriteIcon, imageBg, imageView, newIcon, subtitleText,
          titleText);
    }
    // The exception names the first missing id by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
