/*
 * View binding for fragment_preview_player: inflate builds the tree and bind resolves the close
 * button, duration text, play image, seek bar and play-time text, storing all five in public
 * fields. Lookup runs in that order and stops at the first missing ID with a NullPointerException
 * naming the resource, so a renamed ID in the layout is reported at bind time.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class PreviewPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView playTimeText;

  private PreviewPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull TextView durationText,
      @NonNull ImageView playButton, @NonNull SeekBar seekBar, @NonNull TextView playTimeText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.durationText = durationText;
    this.playButton = playButton;
    this.seekBar = seekBar;
    this.playTimeText = playTimeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching still gives the root its parent's layout params; addView below
    // then requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_preview_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewPlayerBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block with id left on the ID that failed, so the exception
    // below names that view.
    missingId: {
      id = R.id.close;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.duration_tv;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.play_iv;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.play_seekbar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.play_time_tv;
      TextView playTimeText = rootView.findViewById(id);
      if (playTimeText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new PreviewPlayerBinding((ConstraintLayout) rootView, closeButton, durationText,
          playButton, seekBar, playTimeText);
    }
    // Reached only by a break, so id is the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
