/*
 * Holds typed references to the thirteen views of the video_item layout and to the root they were
 * found under. Each inflate overload inflates the layout and passes a root to bind. bind looks up
 * every id in a fixed order beneath that root. It either builds the binding from all thirteen
 * views or throws, naming the first id it could not find. Callers then read the public fields and
 * getRoot; no view is looked up again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout video_item, looked up by id; bind fails unless each of them is there.
 */
public final class VideoItemBinding implements ViewBinding {
    /**
     * The view that bind was called with; after the two-argument inflate this is the caller's
     * parent, not a view from the layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView durationTv;

    /**
     * Typed only as View, so bind accepts any view class under this id; the same holds for the
     * other fields declared as View.
     */
    @NonNull
    public final View fakeAreaView;

    @NonNull
    public final View imgLayout;

    @NonNull
    public final View ivLoading;

    @NonNull
    public final View ivPlay;

    @NonNull
    public final View ivRetry;

    @NonNull
    public final TextView photoCountTv;

    @NonNull
    public final View playLayout;

    @NonNull
    public final TemplateVideoPlayView playerView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View thumbGradation;

    @NonNull
    public final ImageView thumbIv;

    @NonNull
    public final TextView videoCountTv;

    /**
     * Private, so a binding can only come from bind, after every view has been checked to be
     * non-null.
     */
    private VideoItemBinding(@NonNull View rootView, @NonNull TextView durationTv, @NonNull View fakeAreaView, @NonNull View imgLayout, @NonNull View ivLoading, @NonNull View ivPlay, @NonNull View ivRetry, @NonNull TextView photoCountTv, @NonNull View playLayout, @NonNull TemplateVideoPlayView playerView, @NonNull RecyclerView recyclerView, @NonNull View thumbGradation, @NonNull ImageView thumbIv, @NonNull TextView videoCountTv) {
        this.rootView = rootView;
        this.durationTv = durationTv;
        this.fakeAreaView = fakeAreaView;
        this.imgLayout = imgLayout;
        this.ivLoading = ivLoading;
        this.ivPlay = ivPlay;
        this.ivRetry = ivRetry;
        this.photoCountTv = photoCountTv;
        this.playLayout = playLayout;
        this.playerView = playerView;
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
    public static VideoItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes have nothing to resolve against, so
        // LayoutInflater drops them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only so the root gets layout params from it, and attaching is left to
        // the next step. Because of that, bind gets the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.video_item, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent fails here with a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static VideoItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.video_item, parent);
        // bind searches all of parent, so a view elsewhere in parent with one of these ids can be
        // matched in place of the layout's own.
        return bind(parent);
    }

    @NonNull
    public static VideoItemBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so when a lookup breaks out it still names the
        // view that was missing.
        int id;
        // A null lookup leaves the block at once, so later ids are not searched and only the first
        // missing one is reported.
        missingId: {
            id = R.id.duration_tv;
            // findViewById checks rootView itself and its descendants. A match of the wrong class
            // throws ClassCastException at this assignment instead of reaching the message below.
            TextView durationTv = rootView.findViewById(id);
            if (durationTv == null) {
                break missingId;
            }

            id = R.id.fakeAreaView;
            View fakeAreaView = rootView.findViewById(id);
            if (fakeAreaView == null) {
                break missingId;
            }

            id = R.id.imgLayout;
            View imgLayout = rootView.findViewById(id);
            if (imgLayout == null) {
                break missingId;
            }

            id = R.id.iv_loading;
            View ivLoading = rootView.findViewById(id);
            if (ivLoading == null) {
                break missingId;
            }

            id = R.id.iv_play;
            View ivPlay = rootView.findViewById(id);
            if (ivPlay == null) {
                break missingId;
            }

            id = R.id.iv_retry;
            View ivRetry = rootView.findViewById(id);
            if (ivRetry == null) {
                break missingId;
            }

            id = R.id.photo_count_tv;
            TextView photoCountTv = rootView.findViewById(id);
            if (photoCountTv == null) {
                break missingId;
            }

            id = R.id.playLayout;
            View playLayout = rootView.findViewById(id);
            if (playLayout == null) {
                break missingId;
            }

            id = R.id.playerView;
            // The cast to TemplateVideoPlayView happens here, so another view class under
            // playerView fails with ClassCastException.
            TemplateVideoPlayView playerView = rootView.findViewById(id);
            if (playerView == null) {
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
            ImageView thumbIv = rootView.findViewById(id);
            if (thumbIv == null) {
                break missingId;
            }

            id = R.id.video_count_tv;
            TextView videoCountTv = rootView.findViewById(id);
            if (videoCountTv == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups returned non-null.
            return new VideoItemBinding(rootView, durationTv, fakeAreaView, imgLayout, ivLoading, ivPlay, ivRetry, photoCountTv, playLayout, playerView, recyclerView, thumbGradation, thumbIv, videoCountTv);
        }
        // Example: if iv_play is absent, the block exits with id still set to R.id.iv_play, and
        // the message ends with the full resource name of iv_play.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
