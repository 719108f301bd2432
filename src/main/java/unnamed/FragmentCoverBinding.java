/*
 * Holds typed references to the views of the fragment_cover layout. inflate builds the view tree
 * from that layout and passes its root to bind. bind looks up each required id under the root,
 * stops at the first one that is absent and reports it by resource name; otherwise it calls the
 * private constructor, which keeps the root and the views exposed as public fields. getRoot gives
 * back the root ConstraintLayout the binding was made from. A root view from another layout binds
 * only if it contains every id that bind looks for.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.CenterBarView;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView;
import com.quavetia.stuckyi.presentation.cover.CoverSaveLayout;
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout;
import com.fendezo.vitacn.R;

public final class FragmentCoverBinding implements ViewBinding {
  /**
   * Private and read through getRoot, as the ViewBinding interface expects. It is the same object
   * as the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and is filled once by the private constructor. Its only caller
   * is bind, after every lookup came back non-null, so none of these fields holds null in a
   * binding that was returned.
   */
  @NonNull
  public final FrameLayout adjustLayoutFragment;

  /**
   * Declared as a plain View, so any view class under base_blocking_view satisfies the lookup. The
   * typed fields need their exact class or a subclass.
   */
  @NonNull
  public final View baseBlockingView;

  @NonNull
  public final RoundedConstraintLayout btnChangeMedia;

  @NonNull
  public final RoundedConstraintLayout btnEdit;

  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final TextView centerToast;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ConstraintLayout duplicateFrameAlertPopup;

  @NonNull
  public final FrameLayout effectFrameArea;

  @NonNull
  public final ItemFavoriteView favoriteView;

  @NonNull
  public final TextView imageSelectText;

  @NonNull
  public final ImageView imageThumbnail;

  @NonNull
  public final ConstraintLayout imageThumbnailLayout;

  @NonNull
  public final DecorationLayout layoutDeco;

  @NonNull
  public final FrameLayout matchFragmentArea;

  @NonNull
  public final ConstraintLayout naviContainer;

  @NonNull
  public final ConstraintLayout naviLayout;

  @NonNull
  public final ImageView redoBtn;

  @NonNull
  public final RoundedConstraintLayout saveLayout;

  @NonNull
  public final CoverSaveLayout saveMenuLayout;

  @NonNull
  public final FrameLayout stickerFrameArea;

  @NonNull
  public final FrameLayout templateFrameArea;

  @NonNull
  public final FrameLayout textFrameArea;

  @NonNull
  public final TextView timelineGuideText;

  @NonNull
  public final VideoNavigatorView timelineView;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final Guideline trackMenuGuide;

  @NonNull
  public final ConstraintLayout trackMenuLayout;

  @NonNull
  public final ImageView undoBtn;

  @NonNull
  public final TextView videoSelectText;

  /**
   * Receives the views in the same order bind looked them up. It does no null checks itself and
   * relies on bind, its only caller, to have done them.
   */
  private FragmentCoverBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adjustLayoutFragment, @NonNull View baseBlockingView,
      @NonNull RoundedConstraintLayout btnChangeMedia, @NonNull RoundedConstraintLayout btnEdit,
      @NonNull RecyclerView categoryList, @NonNull CenterBarView centerBar,
      @NonNull TextView centerToast, @NonNull View centerView, @NonNull ImageView closeBtn,
      @NonNull ConstraintLayout duplicateFrameAlertPopup, @NonNull TextView duplicateFrameTitle,
      @NonNull ImageView editScaleBtn, @NonNull ConstraintLayout editScaleBtnLayout,
      @NonNull FrameLayout effectFrameArea, @NonNull ItemFavoriteView favoriteView,
      @NonNull TextView imageSelectText, @NonNull ImageView imageThumbnail,
      @NonNull ConstraintLayout imageThumbnailLayout, @NonNull DecorationLayout layoutDeco,
      @NonNull ConstraintLayout listLayout, @NonNull FrameLayout matchFragmentArea,
      @NonNull ConstraintLayout mediaSelectorLayout, @NonNull ConstraintLayout naviContainer,
      @NonNull View naviContainerBg, @NonNull ConstraintLayout naviLayout,
      @NonNull ImageView redoBtn, @NonNull TextView redoDebugTv,
      @NonNull TextView redoItemDebugTv, @NonNull ConstraintLayout rootLayout,
      @NonNull RoundedConstraintLayout saveLayout, @NonNull CoverSaveLayout saveMenuLayout,
      @NonNull RoundedConstraintLayout sliderThumbnailContainer, @NonNull ImageView sliderTypeImg1,
      @NonNull ImageView sliderTypeImg2, @NonNull FrameLayout stickerFrameArea,
      @NonNull TextBubbleSeekBar stickerStrengthSlider,
      @NonNull ConstraintLayout stickerStrengthSliderLayout,
      @NonNull FrameLayout templateFrameArea, @NonNull FrameLayout textFrameArea,
      @NonNull TextView timelineGuideText, @NonNull VideoNavigatorView timelineView,
      @NonNull ConstraintLayout topLayout, @NonNull Guideline trackMenuGuide,
      @NonNull ConstraintLayout trackMenuLayout, @NonNull ImageView undoBtn,
      @NonNull TextView undoDebugTv, @NonNull TextView undoItemDebugTv,
      @NonNull TextView videoSelectText) {
    this.rootView = rootView;
    this.adjustLayoutFragment = adjustLayoutFragment;
    this.baseBlockingView = baseBlockingView;
    this.btnChangeMedia = btnChangeMedia;
    this.btnEdit = btnEdit;
    this.categoryList = categoryList;
    this.centerToast = centerToast;
    this.closeBtn = closeBtn;
    this.duplicateFrameAlertPopup = duplicateFrameAlertPopup;
    this.effectFrameArea = effectFrameArea;
    this.favoriteView = favoriteView;
    this.imageSelectText = imageSelectText;
    this.imageThumbnail = imageThumbnail;
    this.imageThumbnailLayout = imageThumbnailLayout;
    this.layoutDeco = layoutDeco;
    this.matchFragmentArea = matchFragmentArea;
    this.naviContainer = naviContainer;
    this.naviLayout = naviLayout;
    this.redoBtn = redoBtn;
    this.saveLayout = saveLayout;
    this.saveMenuLayout = saveMenuLayout;
    this.stickerFrameArea = stickerFrameArea;
    this.templateFrameArea = templateFrameArea;
    this.textFrameArea = textFrameArea;
    this.timelineGuideText = timelineGuideText;
    this.timelineView = timelineView;
    this.topLayout = topLayout;
    this.trackMenuGuide = trackMenuGuide;
    this.trackMenuLayout = trackMenuLayout;
    this.undoBtn = undoBtn;
    this.videoSelectText = videoSelectText;
  }

  /**
   * Returns the root passed to bind. For a binding made by inflate, this is the newly inflated
   * view, whether or not it was attached to parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so parent only supplies layout parameters for the root, then
   * adds the root to parent by hand when attachToParent is true. parent may be null only when
   * attachToParent is false; with true, addView is called on parent and a null there throws. bind
   * then checks and wraps the new tree.
   */
  @NonNull
  public static FragmentCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a required view is missing, the exception is thrown with
    // the root already added to parent, and it stays there.
    return bind(root);
  }

  /**
   * Every lookup needs a view of the declared type. findViewById returns null for an absent id,
   * which leads to the error at the end. A view of a different class under that id instead fails
   * with ClassCastException at the assignment.
   */
  @NonNull
  public static FragmentCoverBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id always holds the last id tried, so after a break it identifies the view that was not
    // found. The labelled block lets all checks share the single error path after it instead of
    // repeating the throw.
    missingId: {
      // Lookups run in a fixed order and stop at the first absence. Example: if
      // adjust_layout_fragment is present but base_blocking_view is not, the break happens with id
      // set to R.id.base_blocking_view, and later ids are never searched.
      id = R.id.adjust_layout_fragment;
      FrameLayout adjustLayoutFragment = rootView.findViewById(id);
      if (adjustLayoutFragment == null) {
        break missingId;
      }

      id = R.id.base_blocking_view;
      View baseBlockingView = rootView.findViewById(id);
      if (baseBlockingView == null) {
        break missingId;
      }

      id = R.id.btnChangeMedia;
      RoundedConstraintLayout btnChangeMedia = rootView.findViewById(id);
      if (btnChangeMedia == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      RoundedConstraintLayout btnEdit = rootView.findViewById(id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.categoryList;
      RecyclerView categoryList = rootView.findViewById(id);
      if (categoryList == null) {
        break missingId;
      }

      // Checked like every other id, so a layout lacking centerBar makes bind throw at this step.
      id = R.id.centerBar;
      CenterBarView centerBar = rootView.findViewById(id);
      if (centerBar == null) {
        break missingId;
      }

      id = R.id.center_toast;
      TextView centerToast = rootView.findViewById(id);
      if (centerToast == null) {
        break missingId;
      }

      id = R.id.centerView;
      View centerView = rootView.findViewById(id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.duplicate_frame_alert_popup;
      ConstraintLayout duplicateFrameAlertPopup = rootView.findViewById(id);
      if (duplicateFrameAlertPopup == null) {
        break missingId;
      }

      id = R.id.duplicate_frame_title;
      TextView duplicateFrameTitle = rootView.findViewById(id);
      if (duplicateFrameTitle == null) {
        break missingId;
      }

      id = R.id.edit_scale_btn;
      ImageView editScaleBtn = rootView.findViewById(id);
      if (editScaleBtn == null) {
        break missingId;
      }

      id = R.id.edit_scale_btn_layout;
      ConstraintLayout editScaleBtnLayout = rootView.findViewById(id);
      if (editScaleBtnLayout == null) {
        break missingId;
      }

      id = R.id.effect_frame_area;
      FrameLayout effectFrameArea = rootView.findViewById(id);
      if (effectFrameArea == null) {
        break missingId;
      }

      id = R.id.favoriteView;
      ItemFavoriteView favoriteView = rootView.findViewById(id);
      if (favoriteView == null) {
        break missingId;
      }

      id = R.id.imageSelectText;
      TextView imageSelectText = rootView.findViewById(id);
      if (imageSelectText == null) {
        break missingId;
      }

      id = R.id.imageThumbnail;
      ImageView imageThumbnail = rootView.findViewById(id);
      if (imageThumbnail == null) {
        break missingId;
      }

      id = R.id.imageThumbnailLayout;
      ConstraintLayout imageThumbnailLayout = rootView.findViewById(id);
      if (imageThumbnailLayout == null) {
        break missingId;
      }

      id = R.id.layout_deco;
      DecorationLayout layoutDeco = rootView.findViewById(id);
      if (layoutDeco == null) {
        break missingId;
      }

      id = R.id.listLayout;
      ConstraintLayout listLayout = rootView.findViewById(id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.match_fragment_area;
      FrameLayout matchFragmentArea = rootView.findViewById(id);
      if (matchFragmentArea == null) {
        break missingId;
      }

      id = R.id.mediaSelectorLayout;
      ConstraintLayout mediaSelectorLayout = rootView.findViewById(id);
      if (mediaSelectorLayout == null) {
        break missingId;
      }

      id = R.id.naviContainer;
      ConstraintLayout naviContainer = rootView.findViewById(id);
      if (naviContainer == null) {
        break missingId;
      }

      id = R.id.naviContainerBg;
      View naviContainerBg = rootView.findViewById(id);
      if (naviContainerBg == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      ConstraintLayout naviLayout = rootView.findViewById(id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.redoBtn;
      ImageView redoBtn = rootView.findViewById(id);
      if (redoBtn == null) {
        break missingId;
      }

      // The debug text views are checked like the rest, so a layout without them cannot be bound.
      id = R.id.redo_debug_tv;
      TextView redoDebugTv = rootView.findViewById(id);
      if (redoDebugTv == null) {
        break missingId;
      }

      id = R.id.redo_item_debug_tv;
      TextView redoItemDebugTv = rootView.findViewById(id);
      if (redoItemDebugTv == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so it must be a ConstraintLayout. If it is
      // not, this cast throws ClassCastException, only after the twenty-eight lookups above have
      // passed. id is not updated, so the missing-view message does not apply to this failure.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.saveLayout;
      RoundedConstraintLayout saveLayout = rootView.findViewById(id);
      if (saveLayout == null) {
        break missingId;
      }

      id = R.id.saveMenuLayout;
      CoverSaveLayout saveMenuLayout = rootView.findViewById(id);
      if (saveMenuLayout == null) {
        break missingId;
      }

      id = R.id.slider_thumbnail_container;
      RoundedConstraintLayout sliderThumbnailContainer = rootView.findViewById(id);
      if (sliderThumbnailContainer == null) {
        break missingId;
      }

      id = R.id.sliderTypeImg1;
      ImageView sliderTypeImg1 = rootView.findViewById(id);
      if (sliderTypeImg1 == null) {
        break missingId;
      }

      id = R.id.sliderTypeImg2;
      ImageView sliderTypeImg2 = rootView.findViewById(id);
      if (sliderTypeImg2 == null) {
        break missingId;
      }

      id = R.id.sticker_frame_area;
      FrameLayout stickerFrameArea = rootView.findViewById(id);
      if (stickerFrameArea == null) {
        break missingId;
      }

      id = R.id.sticker_strength_slider;
      TextBubbleSeekBar stickerStrengthSlider = rootView.findViewById(id);
      if (stickerStrengthSlider == null) {
        break missingId;
      }

      id = R.id.stickerStrengthSliderLayout;
      ConstraintLayout stickerStrengthSliderLayout = rootView.findViewById(id);
      if (stickerStrengthSliderLayout == null) {
        break missingId;
      }

      id = R.id.template_frame_area;
      FrameLayout templateFrameArea = rootView.findViewById(id);
      if (templateFrameArea == null) {
        break missingId;
      }

      id = R.id.text_frame_area;
      FrameLayout textFrameArea = rootView.findViewById(id);
      if (textFrameArea == null) {
        break missingId;
      }

      id = R.id.timelineGuideText;
      TextView timelineGuideText = rootView.findViewById(id);
      if (timelineGuideText == null) {
        break missingId;
      }

      id = R.id.timelineView;
      VideoNavigatorView timelineView = rootView.findViewById(id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // A Guideline is a View with an id like the rest, so the same findViewById lookup finds it.
      id = R.id.trackMenuGuide;
      Guideline trackMenuGuide = rootView.findViewById(id);
      if (trackMenuGuide == null) {
        break missingId;
      }

      id = R.id.track_menu_layout;
      ConstraintLayout trackMenuLayout = rootView.findViewById(id);
      if (trackMenuLayout == null) {
        break missingId;
      }

      id = R.id.undoBtn;
      ImageView undoBtn = rootView.findViewById(id);
      if (undoBtn == null) {
        break missingId;
      }

      id = R.id.undo_debug_tv;
      TextView undoDebugTv = rootView.findViewById(id);
      if (undoDebugTv == null) {
        break missingId;
      }

      id = R.id.undo_item_debug_tv;
      TextView undoItemDebugTv = rootView.findViewById(id);
      if (undoItemDebugTv == null) {
        break missingId;
      }

      // Last lookup. Getting past it means all forty-seven ids were found.
      id = R.id.videoSelectText;
      TextView videoSelectText = rootView.findViewById(id);
      if (videoSelectText == null) {
        break missingId;
      }

      // This second cast of rootView cannot fail, because the same cast already succeeded for
      // rootLayout.
      return new FragmentCoverBinding((ConstraintLayout) rootView, adjustLayoutFragment,
          baseBlockingView, btnChangeMedia, btnEdit, categoryList, centerBar, centerToast, centerView,
          closeBtn, duplicateFrameAlertPopup, duplicateFrameTitle, editScaleBtn, editScaleBtnLayout,
          effectFrameArea, favoriteView, imageSelectText, imageThumbnail, imageThumbnailLayout,
          layoutDeco, listLayout, matchFragmentArea, mediaSelectorLayout, naviContainer,
          naviContainerBg, naviLayout, redoBtn, redoDebugTv, redoItemDebugTv, rootLayout,
          saveLayout, saveMenuLayout, sliderThumbnailContainer, sliderTypeImg1, sliderTypeImg2,
          stickerFrameArea, stickerStrengthSlider, stickerStrengthSliderLayout, templateFrameArea,
          textFrameArea, timelineGuideText, timelineView, topLayout, trackMenuGuide,
          trackMenuLayout, undoBtn, undoDebugTv, undoItemDebugTv, videoSelectText);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry, so the
    // message names the view. This runs only on the break path.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException, which is unchecked, so callers of bind and inflate are not
    // forced to handle it. A layout that lacks a required view fails the first time it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
