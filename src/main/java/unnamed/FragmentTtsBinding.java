/*
 * Binds the views of the fragment_tts layout to typed fields. inflate builds the layout,
 * optionally adds it to a parent, and passes it to bind; bind finds 23 child views by id in a
 * fixed order and builds the binding only if all are present, otherwise it throws for the first
 * one missing. The constructor takes the root and all 23 views but keeps only the root and 12 of
 * them as fields, so the other 11 must exist in the layout yet cannot be reached through this
 * object.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.InnerRoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.CenterPointSeekBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentTtsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout infoClickArea;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivNone;

  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final InnerRoundedConstraintLayout moreLayout;

  @NonNull
  public final ConstraintLayout noneLayout;

  @NonNull
  public final RecyclerView rvCategoryList;

  @NonNull
  public final RecyclerView rvVoiceList;

  @NonNull
  public final CenterPointSeekBar speedSeekBar;

  @NonNull
  public final ConstraintLayout ttsMenuLayout;

  @NonNull
  public final TextView tvSeekBarTitle;

  @NonNull
  public final TextView tvSeekBarValue;

  /**
   * Parameter order follows the id order used in bind, and the call at the end of bind must pass
   * views in this same order; several parameters share a type (ImageView, ConstraintLayout,
   * TextView, FrameLayout, RecyclerView), so swapping two of them would still compile.
   */
  private FragmentTtsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedConstraintLayout arrowLayout, @NonNull ConstraintLayout categoryLayout,
      @NonNull ImageView clovaLogo, @NonNull FrameLayout fragmentLayout,
      @NonNull ConstraintLayout infoClickArea, @NonNull ConstraintLayout itemLayout,
      @NonNull ImageView ivArrow, @NonNull ImageView ivCancel, @NonNull ImageView ivGradient,
      @NonNull ImageView ivInfo, @NonNull ImageView ivNone, @NonNull ImageView ivOk,
      @NonNull InnerRoundedConstraintLayout moreLayout, @NonNull ConstraintLayout noneLayout,
      @NonNull RecyclerView rvCategoryList, @NonNull RecyclerView rvVoiceList,
      @NonNull ConstraintLayout speedLayout, @NonNull CenterPointSeekBar speedSeekBar,
      @NonNull FrameLayout textCreatorLayout, @NonNull ConstraintLayout ttsMenuLayout,
      @NonNull TextView tvSeekBarTitle, @NonNull TextView tvSeekBarValue,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.infoClickArea = infoClickArea;
    this.ivCancel = ivCancel;
    this.ivNone = ivNone;
    this.ivOk = ivOk;
    this.moreLayout = moreLayout;
    this.noneLayout = noneLayout;
    this.rvCategoryList = rvCategoryList;
    this.rvVoiceList = rvVoiceList;
    this.speedSeekBar = speedSeekBar;
    this.ttsMenuLayout = ttsMenuLayout;
    this.tvSeekBarTitle = tvSeekBarTitle;
    this.tvSeekBarValue = tvSeekBarValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, while parent, when non-null, still supplies
    // layout params; attaching is done by hand below so that bind always receives the inflated
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_tts, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtsBinding bind(@NonNull View rootView) {
    // On the first missing child, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.arrow_layout;
      // findViewById searches rootView and its descendants; each cast assumes the layout declares
      // that view type, and a different type throws ClassCastException rather than the
      // missing-view error.
      RoundedConstraintLayout arrowLayout = (RoundedConstraintLayout) rootView.findViewById(R.id.arrow_layout);
      if (arrowLayout == null) {
        break missingId;
      }

      id = R.id.category_layout;
      ConstraintLayout categoryLayout = (ConstraintLayout) rootView.findViewById(R.id.category_layout);
      if (categoryLayout == null) {
        break missingId;
      }

      id = R.id.clova_logo;
      ImageView clovaLogo = (ImageView) rootView.findViewById(R.id.clova_logo);
      if (clovaLogo == null) {
        break missingId;
      }

      id = R.id.fragment_layout;
      FrameLayout fragmentLayout = (FrameLayout) rootView.findViewById(R.id.fragment_layout);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.info_click_area;
      ConstraintLayout infoClickArea = (ConstraintLayout) rootView.findViewById(R.id.info_click_area);
      if (infoClickArea == null) {
        break missingId;
      }

      id = R.id.item_layout;
      ConstraintLayout itemLayout = (ConstraintLayout) rootView.findViewById(R.id.item_layout);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
      if (ivArrow == null) {
        break missingId;
      }

      // Worked case: if iv_cancel is absent, the seven lookups above succeed, id becomes
      // R.id.iv_cancel, the null check breaks out, and the message ends with iv_cancel's resource
      // name; the 15 later ids are never checked.
      id = R.id.iv_cancel;
      ImageView ivCancel = (ImageView) rootView.findViewById(R.id.iv_cancel);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.iv_gradient;
      ImageView ivGradient = (ImageView) rootView.findViewById(R.id.iv_gradient);
      if (ivGradient == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ImageView ivInfo = (ImageView) rootView.findViewById(R.id.iv_info);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.iv_none;
      ImageView ivNone = (ImageView) rootView.findViewById(R.id.iv_none);
      if (ivNone == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView ivOk = (ImageView) rootView.findViewById(R.id.iv_ok);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.more_layout;
      InnerRoundedConstraintLayout moreLayout = (InnerRoundedConstraintLayout) rootView.findViewById(R.id.more_layout);
      if (moreLayout == null) {
        break missingId;
      }

      id = R.id.none_layout;
      ConstraintLayout noneLayout = (ConstraintLayout) rootView.findViewById(R.id.none_layout);
      if (noneLayout == null) {
        break missingId;
      }

      id = R.id.rv_category_list;
      RecyclerView rvCategoryList = (RecyclerView) rootView.findViewById(R.id.rv_category_list);
      if (rvCategoryList == null) {
        break missingId;
      }

      id = R.id.rv_voice_list;
      RecyclerView rvVoiceList = (RecyclerView) rootView.findViewById(R.id.rv_voice_list);
      if (rvVoiceList == null) {
        break missingId;
      }

      id = R.id.speed_layout;
      ConstraintLayout speedLayout = (ConstraintLayout) rootView.findViewById(R.id.speed_layout);
      if (speedLayout == null) {
        break missingId;
      }

      id = R.id.speed_seek_bar;
      CenterPointSeekBar speedSeekBar = (CenterPointSeekBar) rootView.findViewById(R.id.speed_seek_bar);
      if (speedSeekBar == null) {
        break missingId;
      }

      id = R.id.text_creator_layout;
      FrameLayout textCreatorLayout = (FrameLayout) rootView.findViewById(R.id.text_creator_layout);
      if (textCreatorLayout == null) {
        break missingId;
      }

      id = R.id.tts_menu_layout;
      ConstraintLayout ttsMenuLayout = (ConstraintLayout) rootView.findViewById(R.id.tts_menu_layout);
      if (ttsMenuLayout == null) {
        break missingId;
      }

      id = R.id.tv_seek_bar_title;
      TextView tvSeekBarTitle = (TextView) rootView.findViewById(R.id.tv_seek_bar_title);
      if (tvSeekBarTitle == null) {
        break missingId;
      }

      id = R.id.tv_seek_bar_value;
      TextView tvSeekBarValue = (TextView) rootView.findViewById(R.id.tv_seek_bar_value);
      if (tvSeekBarValue == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 23 lookups returned non-null; rootView itself must be a
      // ConstraintLayout, or this cast throws ClassCastException after every child check has
      // passed.
      return new FragmentTtsBinding((ConstraintLayout) rootView, arrowLayout, categoryLayout,
          clovaLogo, fragmentLayout, infoClickArea, itemLayout, ivArrow, ivCancel, ivGradient,
          ivInfo, ivNone, ivOk, moreLayout, noneLayout, rvCategoryList, rvVoiceList, speedLayout,
          speedSeekBar, textCreatorLayout, ttsMenuLayout, tvSeekBarTitle, tvSeekBarValue, tvTitle);
    }
    // Runs only after a break; getResourceName turns the numeric id back into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
