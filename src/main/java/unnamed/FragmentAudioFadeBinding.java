/*
 * View binding for the fragment_audio_fade layout, giving typed access to its confirm bar, the two
 * fade seek bars and the two time labels. inflate builds the layout and passes its root to bind.
 * bind looks up seven views by id in order and fails on the first one that is absent. The two
 * title labels are checked for presence but are not kept as fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.common.view.TitleBar;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentAudioFadeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleBar cvConfirmBar;
  @NonNull
  public final TextBubbleSeekBar sbFadeIn;
  @NonNull
  public final TextBubbleSeekBar sbFadeOut;
  @NonNull
  public final TextView tvFadeInTime;
  @NonNull
  public final TextView tvFadeOutTime;

  /**
   * Takes all seven looked-up views but stores five; the title arguments are dropped once bind has
   * proved they exist.
   */
  private FragmentAudioFadeBinding(@NonNull ConstraintLayout rootView, @NonNull TitleBar cvConfirmBar,
      @NonNull TextBubbleSeekBar sbFadeIn, @NonNull TextBubbleSeekBar sbFadeOut,
      @NonNull TextView tvFadeInTime, @NonNull TextView tvFadeInTitle,
      @NonNull TextView tvFadeOutTime, @NonNull TextView tvFadeOutTitle) {
    this.rootView = rootView;
    this.cvConfirmBar = cvConfirmBar;
    this.sbFadeIn = sbFadeIn;
    this.sbFadeOut = sbFadeOut;
    this.tvFadeInTime = tvFadeInTime;
    this.tvFadeOutTime = tvFadeOutTime;

  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioFadeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and added by hand afterwards, so parent still supplies
    // layout params while attaching stays optional; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_audio_fade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioFadeBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Any missing view breaks out of this labelled block to the error path below; reaching the
    // return means all seven were found.
    missingId: {
      id = R.id.cv_confirm_bar;
      TitleBar cvConfirmBar = rootView.findViewById(id);
      if (cvConfirmBar == null) {
        break missingId;
      }

      id = R.id.sb_fade_in;
      TextBubbleSeekBar sbFadeIn = rootView.findViewById(id);
      if (sbFadeIn == null) {
        break missingId;
      }

      id = R.id.sb_fade_out;
      TextBubbleSeekBar sbFadeOut = rootView.findViewById(id);
      if (sbFadeOut == null) {
        break missingId;
      }

      id = R.id.tv_fade_in_time;
      TextView tvFadeInTime = rootView.findViewById(id);
      if (tvFadeInTime == null) {
        break missingId;
      }

      id = R.id.tv_fade_in_title;
      TextView tvFadeInTitle = rootView.findViewById(id);
      if (tvFadeInTitle == null) {
        break missingId;
      }

      id = R.id.tv_fade_out_time;
      TextView tvFadeOutTime = rootView.findViewById(id);
      if (tvFadeOutTime == null) {
        break missingId;
      }

      id = R.id.tv_fade_out_title;
      TextView tvFadeOutTitle = rootView.findViewById(id);
      if (tvFadeOutTitle == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentAudioFadeBinding((ConstraintLayout) rootView, cvConfirmBar, sbFadeIn,
          sbFadeOut, tvFadeInTime, tvFadeInTitle, tvFadeOutTime, tvFadeOutTitle);
    }
    // For example, if sb_fade_out is absent, id still holds R.id.sb_fade_out when the block is
    // left, and that id's resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
