/*
 * Binds the onboarding template popup layout and exposes its root ConstraintLayout plus seven
 * typed child views, among them the close button, title, message and video player. inflate builds
 * fragment_onboarding_template_popup and hands the result to bind. bind may also be called
 * directly on a view already inflated from a matching layout. bind checks thirteen child ids in a
 * fixed order and throws on the first missing one, so no instance ever carries a null public view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.quavetia.stuckyi.common.component.InnerRoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class OnboardingTemplatePopupBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageButton closeButton;

  public final RoundedConstraintLayout contentsArea;

  public final ImageView hideView;

  public final TextView messageView;

  public final TextView titleView;

  public final RoundedConstraintLayout useTemplateLayout;

  public final TemplateVideoPlayView videoPlayView;

  /**
   * Private constructor, reached only through bind once every lookup has succeeded; rootView and
   * rootLayout receive the same object.
   */
  private OnboardingTemplatePopupBinding(ConstraintLayout rootView, ImageButton closeButton,
      RoundedConstraintLayout contentsArea, ImageView hideView,
      InnerRoundedConstraintLayout hotTemplateTextLayout, Guideline mediaEndGuide,
      Guideline mediaStartGuide, TextView messageView, Guideline popupEndGuide,
      RoundedConstraintLayout popupLayout, Guideline popupStartGuide, ConstraintLayout rootLayout,
      TextView titleView, RoundedConstraintLayout useTemplateLayout,
      TemplateVideoPlayView videoPlayView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.contentsArea = contentsArea;
    this.hideView = hideView;
    this.messageView = messageView;
    this.titleView = titleView;
    this.useTemplateLayout = useTemplateLayout;
    this.videoPlayView = videoPlayView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static OnboardingTemplatePopupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so parent only supplies layout params, then adds the view by hand when
    // asked. With attachToParent true, a null parent throws NullPointerException at addView,
    // before bind runs.
    View root = inflater.inflate(R.layout.fragment_onboarding_template_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingTemplatePopupBinding bind(View rootView) {
    // Set before each lookup, so after a break it still holds the id that was not found.
    int id;
    // Any break jumps out of this block to the throw below, skipping all remaining lookups and the
    // return.
    missingId: {
      id = R.id.close;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contents_area;
      RoundedConstraintLayout contentsArea = rootView.findViewById(id);
      if (contentsArea == null) {
        break missingId;
      }

      id = R.id.hide_view;
      ImageView hideView = rootView.findViewById(id);
      if (hideView == null) {
        break missingId;
      }

      id = R.id.hot_template_text_layout;
      InnerRoundedConstraintLayout hotTemplateTextLayout = rootView.findViewById(id);
      if (hotTemplateTextLayout == null) {
        break missingId;
      }

      id = R.id.media_end_guide;
      // Guidelines count as required views too, so removing one from the layout makes bind throw.
      Guideline mediaEndGuide = rootView.findViewById(id);
      if (mediaEndGuide == null) {
        break missingId;
      }

      id = R.id.media_start_guide;
      Guideline mediaStartGuide = rootView.findViewById(id);
      if (mediaStartGuide == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageView = rootView.findViewById(id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.popup_end_guide;
      Guideline popupEndGuide = rootView.findViewById(id);
      if (popupEndGuide == null) {
        break missingId;
      }

      id = R.id.popup_layout;
      RoundedConstraintLayout popupLayout = rootView.findViewById(id);
      if (popupLayout == null) {
        break missingId;
      }

      id = R.id.popup_start_guide;
      Guideline popupStartGuide = rootView.findViewById(id);
      if (popupStartGuide == null) {
        break missingId;
      }

      // The root itself is reused as rootLayout instead of being found by id. If the root is not a
      // ConstraintLayout, this cast throws ClassCastException before the title lookup runs.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The title view must carry this id or bind throws.
      id = R.id.title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.use_template_layout;
      RoundedConstraintLayout useTemplateLayout = rootView.findViewById(id);
      if (useTemplateLayout == null) {
        break missingId;
      }

      id = R.id.video_play_view;
      TemplateVideoPlayView videoPlayView = rootView.findViewById(id);
      if (videoPlayView == null) {
        break missingId;
      }

      return new OnboardingTemplatePopupBinding((ConstraintLayout) rootView, closeButton,
          contentsArea, hideView, hotTemplateTextLayout, mediaEndGuide, mediaStartGuide, messageView,
          popupEndGuide, popupLayout, popupStartGuide, rootLayout, titleView, useTemplateLayout,
          videoPlayView);
    }
    // Turns the failed id into its resource name for the message. For example, a missing
    // video_play_view is reported with a name ending in id/video_play_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
