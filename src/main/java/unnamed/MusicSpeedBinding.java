/*
 * Gives typed access to the views of an inflated music speed layout. The inflate overloads inflate
 * the layout, attach it as asked, and pass the root to bind, which looks up each view, builds the
 * binding, and throws naming the first missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.CenterPointSeekBar;
import com.quavetia.stuckyi.common.view.TitleBar;

/**
 * Views of layout music_speed, looked up by id; bind fails unless each of them is there.
 */
public final class MusicSpeedBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View clPitchLayout;

    @NonNull
    public final ImageView pitchIcon;

    @NonNull
    public final CenterPointSeekBar speedSeekBar;

    @NonNull
    public final TitleBar titleBar;

    private MusicSpeedBinding(@NonNull View rootView, @NonNull View clPitchLayout, @NonNull ImageView pitchIcon, @NonNull CenterPointSeekBar speedSeekBar, @NonNull TitleBar titleBar) {
        this.rootView = rootView;
        this.clPitchLayout = clPitchLayout;
        this.pitchIcon = pitchIcon;
        this.speedSeekBar = speedSeekBar;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MusicSpeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MusicSpeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached so the new root comes back, not the parent; attaching is done
        // just below. When attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.music_speed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static MusicSpeedBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null root, inflate attaches the layout to parent, so the views are looked up
        // from parent.
        inflater.inflate(R.layout.music_speed, parent);
        return bind(parent);
    }

    @NonNull
    public static MusicSpeedBinding bind(@NonNull View rootView) {
        // Holds the id being checked, so after a break it names the first view not found.
        int id;
        // Any failed lookup breaks out of this labeled block to the throw; only passing all four
        // checks returns a binding.
        missingId: {
            id = R.id.cl_pitch_layout;
            View clPitchLayout = rootView.findViewById(id);
            if (clPitchLayout == null) {
                break missingId;
            }

            id = R.id.pitch_icon;
            ImageView pitchIcon = rootView.findViewById(id);
            if (pitchIcon == null) {
                break missingId;
            }

            id = R.id.speed_seek_bar;
            CenterPointSeekBar speedSeekBar = rootView.findViewById(id);
            if (speedSeekBar == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TitleBar titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            return new MusicSpeedBinding(rootView, clPitchLayout, pitchIcon, speedSeekBar, titleBar);
        }
        // getResourceName turns the int id into its readable resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
