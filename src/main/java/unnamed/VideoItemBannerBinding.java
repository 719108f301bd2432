/*
 * Holds typed references to the views of the video item banner layout. inflate builds the layout,
 * optionally adds it to a parent, and passes the root to bind. bind looks up twelve required
 * children by ID, stopping with a NullPointerException at the first one missing. Otherwise it
 * builds a binding that keeps the root and eight of those views.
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

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class VideoItemBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerWithCloseBtn;

  @NonNull
  public final ConstraintLayout copyrightBanner;

  @NonNull
  public final ConstraintLayout cutoutGuideBanner1;

  @NonNull
  public final ConstraintLayout templateBanner;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView bannerWithCloseBtnText;

  /**
   * Despite its name this is a TextView, taken from the tv_cutout_guide_banner_2 ID rather than
   * from a layout container.
   */
  @NonNull
  public final TextView cutoutGuideBanner2;

  @NonNull
  public final TextView templateBannerText;

  /**
   * Accepts all twelve views bind found but stores only eight; the cutout guide 1 icon, next
   * button, subtitle and title must be present yet are not kept.
   */
  private VideoItemBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerWithCloseBtn, @NonNull ConstraintLayout copyrightBanner,
      @NonNull ConstraintLayout cutoutGuideBanner1, @NonNull ConstraintLayout templateBanner,
      @NonNull ImageView closeBtn, @NonNull ImageView cutoutGuide1Icon,
      @NonNull ImageView cutoutGuide1NextBtn, @NonNull TextView bannerWithCloseBtnText,
      @NonNull TextView cutoutGuide1Subtitle, @NonNull TextView cutoutGuide1Title,
      @NonNull TextView cutoutGuideBanner2, @NonNull TextView templateBannerText) {
    this.rootView = rootView;
    this.bannerWithCloseBtn = bannerWithCloseBtn;
    this.copyrightBanner = copyrightBanner;
    this.cutoutGuideBanner1 = cutoutGuideBanner1;
    this.templateBanner = templateBanner;
    this.closeBtn = closeBtn;
    this.bannerWithCloseBtnText = bannerWithCloseBtnText;
    this.cutoutGuideBanner2 = cutoutGuideBanner2;
    this.templateBannerText = templateBannerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point; the root joins the parent below, and
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.vh_video_item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoItemBannerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and id is set before each one, so a break leaves id naming the
    // first child that is absent.
    missingId: {
      id = R.id.cl_banner_with_close_btn;
      ConstraintLayout bannerWithCloseBtn = rootView.findViewById(id);
      if (bannerWithCloseBtn == null) {
        break missingId;
      }

      id = R.id.cl_copyright_banner;
      ConstraintLayout copyrightBanner = rootView.findViewById(id);
      if (copyrightBanner == null) {
        break missingId;
      }

      id = R.id.cl_cutout_guide_banner_1;
      ConstraintLayout cutoutGuideBanner1 = rootView.findViewById(id);
      if (cutoutGuideBanner1 == null) {
        break missingId;
      }

      id = R.id.cl_template_banner;
      ConstraintLayout templateBanner = rootView.findViewById(id);
      if (templateBanner == null) {
        break missingId;
      }

      id = R.id.iv_close_btn;
      ImageView closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.iv_cutout_guide_1_icon;
      ImageView cutoutGuide1Icon = rootView.findViewById(id);
      if (cutoutGuide1Icon == null) {
        break missingId;
      }

      id = R.id.iv_cutout_guide_1_next_btn;
      ImageView cutoutGuide1NextBtn = rootView.findViewById(id);
      if (cutoutGuide1NextBtn == null) {
        break missingId;
      }

      id = R.id.tv_banner_with_close_btn_text;
      TextView bannerWithCloseBtnText = rootView.findViewById(id);
      if (bannerWithCloseBtnText == null) {
        break missingId;
      }

      id = R.id.tv_cutout_guide_1_subtitle;
      TextView cutoutGuide1Subtitle = rootView.findViewById(id);
      if (cutoutGuide1Subtitle == null) {
        break missingId;
      }

      id = R.id.tv_cutout_guide_1_title;
      TextView cutoutGuide1Title = rootView.findViewById(id);
      if (cutoutGuide1Title == null) {
        break missingId;
      }

      id = R.id.tv_cutout_guide_banner_2;
      TextView cutoutGuideBanner2 = rootView.findViewById(id);
      if (cutoutGuideBanner2 == null) {
        break missingId;
      }

      id = R.id.tv_template_banner_text;
      TextView templateBannerText = rootView.findViewById(id);
      if (templateBannerText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // twelve lookups succeed.
      return new VideoItemBannerBinding((ConstraintLayout) rootView, bannerWithCloseBtn,
          copyrightBanner, cutoutGuideBanner1, templateBanner, closeBtn, cutoutGuide1Icon,
          cutoutGuide1NextBtn, bannerWithCloseBtnText, cutoutGuide1Subtitle, cutoutGuide1Title,
          cutoutGuideBanner2, templateBannerText);
    }
    // For example, if every view up to iv_close_btn is found but iv_cutout_guide_1_icon is
    // missing, the exception names that ID and the remaining six lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
