/*
 * Creates a typed holder for the three views of the editor_single_menu layout: a current time
 * stamp, a media control bar and a timeline navigator. Every inflate overload ends in bind, which
 * looks up each view from the given root and either builds the holder or throws. Callers then use
 * the public fields directly and getRoot for the view to add or show.
 */
package unnamed;

import com.quavetia.stuckyi.common.view.CurrentTimeStampView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.MediaControlBar;
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView;

/**
 * Views of layout editor_single_menu, looked up by id; bind fails unless each of them is there.
 */
public final class EditorSingleMenuBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final CurrentTimeStampView currentTimeStamp;

    @NonNull
    public final MediaControlBar mediaControlBar;

    @NonNull
    public final VideoNavigatorView timelineView;

    /**
     * Only bind calls this, and only after every lookup returned a non-null view.
     */
    private EditorSingleMenuBinding(@NonNull View rootView, @NonNull CurrentTimeStampView currentTimeStamp, @NonNull MediaControlBar mediaControlBar, @NonNull VideoNavigatorView timelineView) {
        this.rootView = rootView;
        this.currentTimeStamp = currentTimeStamp;
        this.mediaControlBar = mediaControlBar;
        this.timelineView = timelineView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorSingleMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorSingleMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so when attachToParent is true the
        // parent must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.editor_single_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static EditorSingleMenuBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.editor_single_menu, parent);
        // Here parent is the root, so the lookups search the whole parent subtree, including
        // children that were there before.
        return bind(parent);
    }

    @NonNull
    public static EditorSingleMenuBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before checking, so a break leaves id set to the first view
        // found missing, and only that view is named in the error.
        missingId: {
            id = R.id.current_time_stamp;
            CurrentTimeStampView currentTimeStamp = rootView.findViewById(id);
            if (currentTimeStamp == null) {
                break missingId;
            }

            id = R.id.media_control_bar;
            MediaControlBar mediaControlBar = rootView.findViewById(id);
            if (mediaControlBar == null) {
                break missingId;
            }

            id = R.id.timeline_view;
            VideoNavigatorView timelineView = rootView.findViewById(id);
            if (timelineView == null) {
                break missingId;
            }

            return new EditorSingleMenuBinding(rootView, currentTimeStamp, mediaControlBar, timelineView);
        }
        // The id is turned into its full resource name for the message, for example
        // package:id/timeline_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
