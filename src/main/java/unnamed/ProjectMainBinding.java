/*
 * Binds the views of the fragment_project_main layout to typed fields. inflate builds the layout
 * without attaching it, optionally adds it to the parent, and hands the root to bind. bind looks
 * up every required view by id in a fixed order and throws a NullPointerException naming the first
 * id not found. On success the private constructor stores the root and the views it exposes as
 * public final fields, so a binding is never partly filled.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.quavetia.stuckyi.presentation.toast.TooltipView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class ProjectMainBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to ConstraintLayout only after every
   * lookup succeeds, so a root of another type throws ClassCastException at that point.
   */
  private final ConstraintLayout rootView;

  /**
   * Like every public field here, this is set once by the constructor from a successful bind;
   * since bind throws before construction when any lookup returns null, none of these fields is
   * null.
   */
  public final ConstraintLayout clCategoryProject;

  public final ConstraintLayout clCategoryTemplate;

  public final ConstraintLayout clEmptyProject;

  public final ConstraintLayout clEmptyTemplate;

  /**
   * Shortcut slots 1 to 5 each have four fields sharing the numeric suffix: a clShortcut
   * container, an ivShortcutIcon image, an rclShortcutNewBadge layout and a tvShortcutName text.
   */
  public final ConstraintLayout clShortcut1;

  public final ConstraintLayout clShortcut2;

  public final ConstraintLayout clShortcut3;

  public final ConstraintLayout clShortcut4;

  public final ConstraintLayout clShortcut5;

  public final CutoutView cutoutView;

  public final ImageView ivHelp;

  public final ImageView ivSetting;

  public final ImageView ivShortcutIcon1;

  public final ImageView ivShortcutIcon2;

  public final ImageView ivShortcutIcon3;

  public final ImageView ivShortcutIcon4;

  public final ImageView ivShortcutIcon5;

  public final LinearLayout llAdContainer;

  public final RoundedConstraintLayout rclNewProject;

  public final RoundedConstraintLayout rclNoticeArea;

  public final RoundedConstraintLayout rclShortcutNewBadge1;

  public final RoundedConstraintLayout rclShortcutNewBadge2;

  public final RoundedConstraintLayout rclShortcutNewBadge3;

  public final RoundedConstraintLayout rclShortcutNewBadge4;

  public final RoundedConstraintLayout rclShortcutNewBadge5;

  public final RoundedConstraintLayout rclStartProjectButton;

  public final RoundedConstraintLayout rclStartTemplateButton;

  /**
   * bind only finds the two lists; it sets no adapter or layout manager on either.
   */
  public final RecyclerView rvProject;

  public final RecyclerView rvTemplate;

  public final TooltipView tooltipFaq;

  public final TextView tvCategoryProjectCount;

  public final TextView tvCategoryProjectName;

  public final TextView tvCategoryTemplateCount;

  public final TextView tvCategoryTemplateName;

  public final TextView tvEdit;

  public final TextView tvShortcutName1;

  public final TextView tvShortcutName2;

  public final TextView tvShortcutName3;

  public final TextView tvShortcutName4;

  public final TextView tvShortcutName5;

  public final TextView tvTopToast;

  /**
   * Likewise found only; bind attaches no adapter to the pager.
   */
  public final ViewPager2 vpTextBanner;

  /**
   * Receives every view bind found, in bind's lookup order, and keeps the root plus the views that
   * have fields. Many parameters share a type, so a reordering here that is not mirrored at bind's
   * call would still compile while wiring views to the wrong fields.
   */
  private ProjectMainBinding(ConstraintLayout rootView,
      ConstraintLayout clCategoryArea, ConstraintLayout clCategoryEditArea,
      ConstraintLayout clCategoryProject, ConstraintLayout clCategoryTemplate,
      ConstraintLayout clEmptyProject, ConstraintLayout clEmptyTemplate,
      ConstraintLayout clShortcut1, ConstraintLayout clShortcut2,
      ConstraintLayout clShortcut3, ConstraintLayout clShortcut4,
      ConstraintLayout clShortcut5, ConstraintLayout clShortcutsArea,
      ConstraintLayout clTopArea, CutoutView cutoutView, ImageView ivHelp,
      ImageView ivNewProject, ImageView ivSetting,
      ImageView ivShortcutIcon1, ImageView ivShortcutIcon2,
      ImageView ivShortcutIcon3, ImageView ivShortcutIcon4,
      ImageView ivShortcutIcon5, LinearLayout llAdContainer,
      RoundedConstraintLayout rclNewProject, RoundedConstraintLayout rclNoticeArea,
      RoundedConstraintLayout rclShortcutNewBadge1,
      RoundedConstraintLayout rclShortcutNewBadge2,
      RoundedConstraintLayout rclShortcutNewBadge3,
      RoundedConstraintLayout rclShortcutNewBadge4,
      RoundedConstraintLayout rclShortcutNewBadge5,
      RoundedConstraintLayout rclStartProjectButton,
      RoundedConstraintLayout rclStartTemplateButton, RecyclerView rvProject,
      RecyclerView rvTemplate, TooltipView tooltipFaq,
      TextView tvCategoryProjectCount, TextView tvCategoryProjectName,
      TextView tvCategoryTemplateCount, TextView tvCategoryTemplateName,
      TextView tvEdit, TextView tvEmptyProjectMessage,
      TextView tvEmptyTemplateMessage, TextView tvNewProject,
      ImageView tvNoticeLink, TextView tvShortcutName1,
      TextView tvShortcutName2, TextView tvShortcutName3,
      TextView tvShortcutName4, TextView tvShortcutName5, TextView tvTitle,
      TextView tvTopToast, ViewPager2 vpTextBanner) {
    this.rootView = rootView;
    // Each field is assigned from the parameter of the same name, so names, not positions, pair
    // views with fields here.
    this.clCategoryProject = clCategoryProject;
    this.clCategoryTemplate = clCategoryTemplate;
    this.clEmptyProject = clEmptyProject;
    this.clEmptyTemplate = clEmptyTemplate;
    this.clShortcut1 = clShortcut1;
    this.clShortcut2 = clShortcut2;
    this.clShortcut3 = clShortcut3;
    this.clShortcut4 = clShortcut4;
    this.clShortcut5 = clShortcut5;
    this.cutoutView = cutoutView;
    this.ivHelp = ivHelp;
    this.ivSetting = ivSetting;
    this.ivShortcutIcon1 = ivShortcutIcon1;
    this.ivShortcutIcon2 = ivShortcutIcon2;
    this.ivShortcutIcon3 = ivShortcutIcon3;
    this.ivShortcutIcon4 = ivShortcutIcon4;
    this.ivShortcutIcon5 = ivShortcutIcon5;
    this.llAdContainer = llAdContainer;
    this.rclNewProject = rclNewProject;
    this.rclNoticeArea = rclNoticeArea;
    this.rclShortcutNewBadge1 = rclShortcutNewBadge1;
    this.rclShortcutNewBadge2 = rclShortcutNewBadge2;
    this.rclShortcutNewBadge3 = rclShortcutNewBadge3;
    this.rclShortcutNewBadge4 = rclShortcutNewBadge4;
    this.rclShortcutNewBadge5 = rclShortcutNewBadge5;
    this.rclStartProjectButton = rclStartProjectButton;
    this.rclStartTemplateButton = rclStartTemplateButton;
    this.rvProject = rvProject;
    this.rvTemplate = rvTemplate;
    this.tooltipFaq = tooltipFaq;
    this.tvCategoryProjectCount = tvCategoryProjectCount;
    this.tvCategoryProjectName = tvCategoryProjectName;
    this.tvCategoryTemplateCount = tvCategoryTemplateCount;
    this.tvCategoryTemplateName = tvCategoryTemplateName;
    this.tvEdit = tvEdit;
    this.tvShortcutName1 = tvShortcutName1;
    this.tvShortcutName2 = tvShortcutName2;
    this.tvShortcutName3 = tvShortcutName3;
    this.tvShortcutName4 = tvShortcutName4;
    this.tvShortcutName5 = tvShortcutName5;
    this.tvTopToast = tvTopToast;
    this.vpTextBanner = vpTextBanner;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the root without a
   * cast.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a new view tree from the layout on each call and binds it. When attachToParent is
   * true, parent must not be null, since addView is called on it.
   */
  public static ProjectMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent, when given, only supplies layout params; passing true would
    // make inflate return parent instead of the layout's own root, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_project_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the layout is already in parent when the
    // exception is thrown.
    return bind(root);
  }

  /**
   * Accepts any inflated tree, not only one from inflate. findViewById searches rootView and its
   * descendants, and bind stops at the first missing view, so a layout lacking several ids reports
   * only the earliest in this order, for example cl_category_area ahead of rv_project.
   */
  public static ProjectMainBinding bind(View rootView) {
    // Each lookup that fails leaves the block with the id of the missing view.
    int id;
    // The locals live only inside this block, so construction happens inside it; apart from an
    // exception, the block is left without returning only through a break.
    missingId: {
      // This view, like several others looked up here, gets no field, but it is still required: a
      // null here fails the whole bind.
      id = R.id.cl_category_area;
      ConstraintLayout clCategoryArea = rootView.findViewById(id);
      if (clCategoryArea == null) {
        break missingId;
      }

      id = R.id.cl_category_edit_area;
      ConstraintLayout clCategoryEditArea = rootView.findViewById(id);
      if (clCategoryEditArea == null) {
        break missingId;
      }

      id = R.id.cl_category_project;
      ConstraintLayout clCategoryProject = rootView.findViewById(id);
      if (clCategoryProject == null) {
        break missingId;
      }

      id = R.id.cl_category_template;
      ConstraintLayout clCategoryTemplate = rootView.findViewById(id);
      if (clCategoryTemplate == null) {
        break missingId;
      }

      id = R.id.cl_empty_project;
      ConstraintLayout clEmptyProject = rootView.findViewById(id);
      if (clEmptyProject == null) {
        break missingId;
      }

      id = R.id.cl_empty_template;
      ConstraintLayout clEmptyTemplate = rootView.findViewById(id);
      if (clEmptyTemplate == null) {
        break missingId;
      }

      // Shortcut containers are checked in slot order, so a layout without cl_shortcut_3 fails
      // there even if slots 4 and 5 exist, and the message names cl_shortcut_3.
      id = R.id.cl_shortcut_1;
      ConstraintLayout clShortcut1 = rootView.findViewById(id);
      if (clShortcut1 == null) {
        break missingId;
      }

      id = R.id.cl_shortcut_2;
      ConstraintLayout clShortcut2 = rootView.findViewById(id);
      if (clShortcut2 == null) {
        break missingId;
      }

      id = R.id.cl_shortcut_3;
      ConstraintLayout clShortcut3 = rootView.findViewById(id);
      if (clShortcut3 == null) {
        break missingId;
      }

      id = R.id.cl_shortcut_4;
      ConstraintLayout clShortcut4 = rootView.findViewById(id);
      if (clShortcut4 == null) {
        break missingId;
      }

      id = R.id.cl_shortcut_5;
      ConstraintLayout clShortcut5 = rootView.findViewById(id);
      if (clShortcut5 == null) {
        break missingId;
      }

      id = R.id.cl_shortcuts_area;
      ConstraintLayout clShortcutsArea = rootView.findViewById(id);
      if (clShortcutsArea == null) {
        break missingId;
      }

      id = R.id.cl_top_area;
      ConstraintLayout clTopArea = rootView.findViewById(id);
      if (clTopArea == null) {
        break missingId;
      }

      // findViewById's generic result is cast to the declared type on assignment, so a view with
      // this id but of another class throws ClassCastException here instead of reaching the
      // missing-view message.
      id = R.id.cutout_view;
      CutoutView cutoutView = rootView.findViewById(id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.iv_help;
      ImageView ivHelp = rootView.findViewById(id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.iv_new_project;
      ImageView ivNewProject = rootView.findViewById(id);
      if (ivNewProject == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = rootView.findViewById(id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_shortcut_icon_1;
      ImageView ivShortcutIcon1 = rootView.findViewById(id);
      if (ivShortcutIcon1 == null) {
        break missingId;
      }

      id = R.id.iv_shortcut_icon_2;
      ImageView ivShortcutIcon2 = rootView.findViewById(id);
      if (ivShortcutIcon2 == null) {
        break missingId;
      }

      id = R.id.iv_shortcut_icon_3;
      ImageView ivShortcutIcon3 = rootView.findViewById(id);
      if (ivShortcutIcon3 == null) {
        break missingId;
      }

      id = R.id.iv_shortcut_icon_4;
      ImageView ivShortcutIcon4 = rootView.findViewById(id);
      if (ivShortcutIcon4 == null) {
        break missingId;
      }

      id = R.id.iv_shortcut_icon_5;
      ImageView ivShortcutIcon5 = rootView.findViewById(id);
      if (ivShortcutIcon5 == null) {
        break missingId;
      }

      id = R.id.ll_ad_container;
      LinearLayout llAdContainer = rootView.findViewById(id);
      if (llAdContainer == null) {
        break missingId;
      }

      id = R.id.rcl_new_project;
      RoundedConstraintLayout rclNewProject = rootView.findViewById(id);
      if (rclNewProject == null) {
        break missingId;
      }

      id = R.id.rcl_notice_area;
      RoundedConstraintLayout rclNoticeArea = rootView.findViewById(id);
      if (rclNoticeArea == null) {
        break missingId;
      }

      // Badges are checked after all five icons, so when both an icon and a badge are missing, the
      // icon's id is the one reported.
      id = R.id.rcl_shortcut_new_badge_1;
      RoundedConstraintLayout rclShortcutNewBadge1 = rootView.findViewById(id);
      if (rclShortcutNewBadge1 == null) {
        break missingId;
      }

      id = R.id.rcl_shortcut_new_badge_2;
      RoundedConstraintLayout rclShortcutNewBadge2 = rootView.findViewById(id);
      if (rclShortcutNewBadge2 == null) {
        break missingId;
      }

      id = R.id.rcl_shortcut_new_badge_3;
      RoundedConstraintLayout rclShortcutNewBadge3 = rootView.findViewById(id);
      if (rclShortcutNewBadge3 == null) {
        break missingId;
      }

      id = R.id.rcl_shortcut_new_badge_4;
      RoundedConstraintLayout rclShortcutNewBadge4 = rootView.findViewById(id);
      if (rclShortcutNewBadge4 == null) {
        break missingId;
      }

      id = R.id.rcl_shortcut_new_badge_5;
      RoundedConstraintLayout rclShortcutNewBadge5 = rootView.findViewById(id);
      if (rclShortcutNewBadge5 == null) {
        break missingId;
      }

      id = R.id.rcl_start_project_button;
      RoundedConstraintLayout rclStartProjectButton = rootView.findViewById(id);
      if (rclStartProjectButton == null) {
        break missingId;
      }

      id = R.id.rcl_start_template_button;
      RoundedConstraintLayout rclStartTemplateButton = rootView.findViewById(id);
      if (rclStartTemplateButton == null) {
        break missingId;
      }

      // A missing list is reported like any other view; every lookup in bind is required.
      id = R.id.rv_project;
      RecyclerView rvProject = rootView.findViewById(id);
      if (rvProject == null) {
        break missingId;
      }

      id = R.id.rv_template;
      RecyclerView rvTemplate = rootView.findViewById(id);
      if (rvTemplate == null) {
        break missingId;
      }

      // The same cast-on-assignment rule as for cutout_view applies to this TooltipView.
      id = R.id.tooltip_faq;
      TooltipView tooltipFaq = rootView.findViewById(id);
      if (tooltipFaq == null) {
        break missingId;
      }

      id = R.id.tv_category_project_count;
      TextView tvCategoryProjectCount = rootView.findViewById(id);
      if (tvCategoryProjectCount == null) {
        break missingId;
      }

      id = R.id.tv_category_project_name;
      TextView tvCategoryProjectName = rootView.findViewById(id);
      if (tvCategoryProjectName == null) {
        break missingId;
      }

      id = R.id.tv_category_template_count;
      TextView tvCategoryTemplateCount = rootView.findViewById(id);
      if (tvCategoryTemplateCount == null) {
        break missingId;
      }

      id = R.id.tv_category_template_name;
      TextView tvCategoryTemplateName = rootView.findViewById(id);
      if (tvCategoryTemplateName == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      TextView tvEdit = rootView.findViewById(id);
      if (tvEdit == null) {
        break missingId;
      }

      // These two message views and tv_new_project are found, checked and passed to the
      // constructor, with no fields of their own.
      id = R.id.tv_empty_project_message;
      TextView tvEmptyProjectMessage = rootView.findViewById(id);
      if (tvEmptyProjectMessage == null) {
        break missingId;
      }

      id = R.id.tv_empty_template_message;
      TextView tvEmptyTemplateMessage = rootView.findViewById(id);
      if (tvEmptyTemplateMessage == null) {
        break missingId;
      }

      id = R.id.tv_new_project;
      TextView tvNewProject = rootView.findViewById(id);
      if (tvNewProject == null) {
        break missingId;
      }

      // Looked up as an ImageView, so the view under tv_notice_link must be an ImageView or
      // subclass, or the assignment throws ClassCastException.
      id = R.id.tv_notice_link;
      ImageView tvNoticeLink = rootView.findViewById(id);
      if (tvNoticeLink == null) {
        break missingId;
      }

      id = R.id.tv_shortcut_name_1;
      TextView tvShortcutName1 = rootView.findViewById(id);
      if (tvShortcutName1 == null) {
        break missingId;
      }

      id = R.id.tv_shortcut_name_2;
      TextView tvShortcutName2 = rootView.findViewById(id);
      if (tvShortcutName2 == null) {
        break missingId;
      }

      id = R.id.tv_shortcut_name_3;
      TextView tvShortcutName3 = rootView.findViewById(id);
      if (tvShortcutName3 == null) {
        break missingId;
      }

      id = R.id.tv_shortcut_name_4;
      TextView tvShortcutName4 = rootView.findViewById(id);
      if (tvShortcutName4 == null) {
        break missingId;
      }

      id = R.id.tv_shortcut_name_5;
      TextView tvShortcutName5 = rootView.findViewById(id);
      if (tvShortcutName5 == null) {
        break missingId;
      }

      // tv_title is required as well, though only tvTopToast of the two text views below gets a
      // field.
      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_top_toast;
      TextView tvTopToast = rootView.findViewById(id);
      if (tvTopToast == null) {
        break missingId;
      }

      // Last lookup; once it passes, every id has been found and id is not read again.
      id = R.id.vp_text_banner;
      ViewPager2 vpTextBanner = rootView.findViewById(id);
      if (vpTextBanner == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly; the root cast is the only cast
      // left, and it runs after every lookup has passed.
      return new ProjectMainBinding((ConstraintLayout) rootView, clCategoryArea,
          clCategoryEditArea, clCategoryProject, clCategoryTemplate, clEmptyProject,
          clEmptyTemplate, clShortcut1, clShortcut2, clShortcut3, clShortcut4, clShortcut5,
          clShortcutsArea, clTopArea, cutoutView, ivHelp, ivNewProject, ivSetting, ivShortcutIcon1,
          ivShortcutIcon2, ivShortcutIcon3, ivShortcutIcon4, ivShortcutIcon5, llAdContainer,
          rclNewProject, rclNoticeArea, rclShortcutNewBadge1, rclShortcutNewBadge2,
          rclShortcutNewBadge3, rclShortcutNewBadge4, rclShortcutNewBadge5, rclStartProjectButton,
          rclStartTemplateButton, rvProject, rvTemplate, tooltipFaq, tvCategoryProjectCount,
          tvCategoryProjectName, tvCategoryTemplateCount, tvCategoryTemplateName, tvEdit,
          tvEmptyProjectMessage, tvEmptyTemplateMessage, tvNewProject, tvNoticeLink,
          tvShortcutName1, tvShortcutName2, tvShortcutName3, tvShortcutName4, tvShortcutName5,
          tvTitle, tvTopToast, vpTextBanner);
    }
    // Reached only through a break, so id holds the id whose lookup returned null. getResourceName
    // turns it into the full package:type/entry name for the message and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning null means a caller either gets a binding with every view
    // found or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
