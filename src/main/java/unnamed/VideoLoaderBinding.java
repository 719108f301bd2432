/*
 * Holds typed references to the six views of the video_loader layout and to their root. The
 * inflate overloads inflate the layout and hand a root to bind. bind searches for each id in a
 * fixed order and either builds the binding from all six views or throws at the first missing one.
 * After that the fields and getRoot are plain reads.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout video_loader, looked up by id; bind fails unless each of them is there.
 */
public final class VideoLoaderBinding implements ViewBinding {
    /**
     * The view bind searched. After the two-argument inflate it is the caller's parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView durationTv;

    @NonNull
    public final TextView photoCountTv;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View thumbGradation;

    /**
     * Typed only as View, so any view class under thumb_iv passes bind.
     */
    @NonNull
    public final View thumbIv;

    @NonNull
    public final TextView videoCountTv;

    /**
     * Private; the only path to an instance is bind, after all six views are found.
     */
    private VideoLoaderBinding(@NonNull View rootView, @NonNull TextView durationTv, @NonNull TextView photoCountTv, @NonNull RecyclerView recyclerView, @NonNull View thumbGradation, @NonNull View thumbIv, @NonNull TextView videoCountTv) {
        this.rootView = rootView;
        this.durationTv = durationTv;
        this.photoCountTv = photoCountTv;
        this.recyclerView = recyclerView;
        this.thumbGradation = thumbGradation;
        this.thumbIv = thumbIv;
        this.videoCountTv = videoCountTv;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoLoaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoLoaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with the parent but without attaching gives the root the parent's layout
        // params, while bind still sees the inflated root.
        View root = inflater.inflate(R.layout.video_loader, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws a NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static VideoLoaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.video_loader, parent);
        // Because parent is searched, a matching id elsewhere in parent can be found in place of
        // the layout's view.
        return bind(parent);
    }

    @NonNull
    public static VideoLoaderBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so after a break it names the view that was not found.
        int id;
        // The first null result leaves the block, and the remaining ids are skipped.
        missingId: {
            id = R.id.duration_tv;
            TextView durationTv = rootView.findViewById(id);
            if (durationTv == null) {
                break missingId;
            }

            id = R.id.photo_count_tv;
            TextView photoCountTv = rootView.findViewById(id);
            if (photoCountTv == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.thumb_gradation;
            View thumbGradation = rootView.findViewById(id);
            if (thumbGradation == null) {
                break missingId;
            }

            id = R.id.thumb_iv;
            View thumbIv = rootView.findViewById(id);
            if (thumbIv == null) {
                break missingId;
            }

            id = R.id.video_count_tv;
            TextView videoCountTv = rootView.findViewById(id);
            if (videoCountTv == null) {
                break missingId;
            }

            // Only reached once all six lookups returned non-null.
            return new VideoLoaderBinding(rootView, durationTv, photoCountTv, recyclerView, thumbGradation, thumbIv, videoCountTv);
        }
        // Example: with thumb_gradation absent, id still holds R.id.thumb_gradation, and the
        // message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
