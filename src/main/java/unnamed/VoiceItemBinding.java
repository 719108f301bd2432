/*
 * Holds typed references to the three views of the voice_item layout and to their root. Every
 * inflate overload ends in bind, which looks the ids up in order. bind returns a binding only when
 * all three are found, and otherwise throws naming the first missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout voice_item, looked up by id; bind fails unless each of them is there.
 */
public final class VoiceItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Typed as View, so any view class under iv_select passes bind.
     */
    @NonNull
    public final View ivSelect;

    @NonNull
    public final TextView voiceName;

    @NonNull
    public final ImageView voiceThumbnail;

    /**
     * Private; instances come only from bind.
     */
    private VoiceItemBinding(@NonNull View rootView, @NonNull View ivSelect, @NonNull TextView voiceName, @NonNull ImageView voiceThumbnail) {
        this.rootView = rootView;
        this.ivSelect = ivSelect;
        this.voiceName = voiceName;
        this.voiceThumbnail = voiceThumbnail;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VoiceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only; attaching waits for the check below, so bind
        // gets the inflated root.
        View root = inflater.inflate(R.layout.voice_item, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here with a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static VoiceItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.voice_item, parent);
        // parent is searched as the root, so an equal id elsewhere in parent can be matched
        // instead.
        return bind(parent);
    }

    @NonNull
    public static VoiceItemBinding bind(@NonNull View rootView) {
        // Set before each lookup, so a failed lookup leaves the missing view's id here.
        int id;
        missingId: {
            id = R.id.iv_select;
            View ivSelect = rootView.findViewById(id);
            if (ivSelect == null) {
                break missingId;
            }

            id = R.id.voice_name;
            TextView voiceName = rootView.findViewById(id);
            if (voiceName == null) {
                break missingId;
            }

            id = R.id.voice_thumbnail;
            ImageView voiceThumbnail = rootView.findViewById(id);
            if (voiceThumbnail == null) {
                break missingId;
            }

            return new VoiceItemBinding(rootView, ivSelect, voiceName, voiceThumbnail);
        }
        // Example: with voice_name absent, the message ends with the full resource name of
        // voice_name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
