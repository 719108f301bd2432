/*
 * Binds the text-to-speech guide dialog layout, R.layout.fragment_tts_guide_dialog, to typed view
 * references. inflate creates the tree and hands it to bind. bind then checks fifteen IDs in
 * order, including two Guideline views and several container layouts, and the first ID that is
 * absent ends the search with a NullPointerException carrying its resource name. Only the back
 * icon, the more area, the text views and the root are kept for callers; all other views are
 * required to exist but are not exposed.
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
import androidx.constraintlayout.widget.Guideline;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentTtsGuideDialogBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it, and a top-level view of
   * any other type fails with ClassCastException when the constructor is called.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backIcon;

  /**
   * Filled from R.id.more_page, not from an ID called more_area.
   */
  @NonNull
  public final ConstraintLayout moreArea;

  @NonNull
  public final TextView guideText1;

  @NonNull
  public final TextView guideMoreDescText;

  @NonNull
  public final TextView moreText;

  /**
   * Bound to R.id.tv_num_of_remaining_char_info.
   */
  @NonNull
  public final TextView remainingCharText;

  @NonNull
  public final TextView okText;

  /**
   * Takes all sixteen views but keeps eight of them. backClickArea, both guidelines, dialogLayout,
   * guide2Area, topArea, guideText2 and title are checked by bind and then left out of the fields.
   */
  private FragmentTtsGuideDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backClickArea, @NonNull Guideline dialogEndGuide,
      @NonNull RoundedConstraintLayout dialogLayout, @NonNull Guideline dialogStartGuide,
      @NonNull RoundedConstraintLayout guide2Area, @NonNull ImageView backIcon,
      @NonNull ConstraintLayout moreArea, @NonNull ConstraintLayout topArea,
      @NonNull TextView guideText1, @NonNull TextView guideText2, @NonNull TextView guideMoreDescText,
      @NonNull TextView moreText, @NonNull TextView remainingCharText, @NonNull TextView okText,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.moreArea = moreArea;
    this.guideText1 = guideText1;
    this.guideMoreDescText = guideMoreDescText;
    this.moreText = moreText;
    this.remainingCharText = remainingCharText;
    this.okText = okText;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtsGuideDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply layout parameters while the attach step stays
    // explicit; when attachToParent is true, parent must not be null, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.fragment_tts_guide_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtsGuideDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a single exit for every failed lookup. Because id is updated
    // before each findViewById call, the error path can report exactly which ID was absent, and
    // the order of the steps below sets which one is reported when several are missing.
    missingId: {
      id = R.id.back_click_area;
      ConstraintLayout backClickArea = (ConstraintLayout) rootView.findViewById(id);
      if (backClickArea == null) {
        break missingId;
      }

      id = R.id.dialog_end_guide;
      Guideline dialogEndGuide = (Guideline) rootView.findViewById(id);
      if (dialogEndGuide == null) {
        break missingId;
      }

      id = R.id.dialog_layout;
      RoundedConstraintLayout dialogLayout = (RoundedConstraintLayout) rootView.findViewById(id);
      if (dialogLayout == null) {
        break missingId;
      }

      id = R.id.dialog_start_guide;
      Guideline dialogStartGuide = (Guideline) rootView.findViewById(id);
      if (dialogStartGuide == null) {
        break missingId;
      }

      id = R.id.guide_2_area;
      RoundedConstraintLayout guide2Area = (RoundedConstraintLayout) rootView.findViewById(id);
      if (guide2Area == null) {
        break missingId;
      }

      // The ID is iv_back, and it is stored as backIcon.
      id = R.id.iv_back;
      ImageView backIcon = (ImageView) rootView.findViewById(id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.more_page;
      ConstraintLayout moreArea = (ConstraintLayout) rootView.findViewById(id);
      if (moreArea == null) {
        break missingId;
      }

      id = R.id.top_area;
      ConstraintLayout topArea = (ConstraintLayout) rootView.findViewById(id);
      if (topArea == null) {
        break missingId;
      }

      id = R.id.tv_guide_1;
      TextView guideText1 = (TextView) rootView.findViewById(id);
      if (guideText1 == null) {
        break missingId;
      }

      id = R.id.tv_guide_2;
      TextView guideText2 = (TextView) rootView.findViewById(id);
      if (guideText2 == null) {
        break missingId;
      }

      id = R.id.tv_guide_more_desc;
      TextView guideMoreDescText = (TextView) rootView.findViewById(id);
      if (guideMoreDescText == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView moreText = (TextView) rootView.findViewById(id);
      if (moreText == null) {
        break missingId;
      }

      id = R.id.tv_num_of_remaining_char_info;
      TextView remainingCharText = (TextView) rootView.findViewById(id);
      if (remainingCharText == null) {
        break missingId;
      }

      // The ID is tv_ok, and it is stored as okText.
      id = R.id.tv_ok;
      TextView okText = (TextView) rootView.findViewById(id);
      if (okText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new FragmentTtsGuideDialogBinding((ConstraintLayout) rootView, backClickArea,
          dialogEndGuide, dialogLayout, dialogStartGuide, guide2Area, backIcon, moreArea, topArea,
          guideText1, guideText2, guideMoreDescText, moreText, remainingCharText, okText, title);
    }
    // For example, if dialog_start_guide is missing, id still holds that ID here, and the message
    // ends with ":id/dialog_start_guide" in getResourceName's package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
