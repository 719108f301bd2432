/*
 * Binds twelve views of the store_group_preview layout to final fields: title, description and
 * sticker text, a TemplateVideoPlayView with its play layout and play, loading and retry views,
 * image views, a RoundedConstraintLayout and a dim view. Each inflate overload passes its root to
 * bind. bind looks the twelve ids up in alphabetical field order and either builds the binding or
 * throws naming the first absent id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout store_group_preview, looked up by id; bind fails unless each of them is there.
 */
public final class StoreGroupPreviewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView descText;

    @NonNull
    public final View dimView;

    @NonNull
    public final RoundedConstraintLayout imageBg;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final View ivLoading;

    @NonNull
    public final View ivPlay;

    @NonNull
    public final View ivRetry;

    @NonNull
    public final View playLayout;

    @NonNull
    public final TemplateVideoPlayView playerView;

    @NonNull
    public final TextView stickerText;

    @NonNull
    public final ImageView thumbIv;

    @NonNull
    public final TextView titleText;

    /**
     * Called only from bind once all lookups succeed. The three TextView and two ImageView
     * parameters can be swapped without a compile error, so the order must match bind's call.
     */
    private StoreGroupPreviewBinding(@NonNull View rootView, @NonNull TextView descText, @NonNull View dimView, @NonNull RoundedConstraintLayout imageBg, @NonNull ImageView imageView, @NonNull View ivLoading, @NonNull View ivPlay, @NonNull View ivRetry, @NonNull View playLayout, @NonNull TemplateVideoPlayView playerView, @NonNull TextView stickerText, @NonNull ImageView thumbIv, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.descText = descText;
        this.dimView = dimView;
        this.imageBg = imageBg;
        this.imageView = imageView;
        this.ivLoading = ivLoading;
        this.ivPlay = ivPlay;
        this.ivRetry = ivRetry;
        this.playLayout = playLayout;
        this.playerView = playerView;
        this.stickerText = stickerText;
        this.thumbIv = thumbIv;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        // This is the view bind was given: the freshly inflated layout, or parent for the
        // two-argument inflate.
        return rootView;
    }

    @NonNull
    public static StoreGroupPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout attributes give no layout params until some
        // container adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreGroupPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Parent only supplies layout params here. Adding happens on the next line, which throws
        // if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.store_group_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreGroupPreviewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.store_group_preview, parent);
        // bind now searches all of parent, so an earlier child of parent carrying one of these ids
        // would be found before the new views.
        return bind(parent);
    }

    @NonNull
    public static StoreGroupPreviewBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup, so when a break leaves the block it still names
        // the view that was not found.
        missingId: {
            id = R.id.descText;
            TextView descText = rootView.findViewById(id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.dimView;
            View dimView = rootView.findViewById(id);
            if (dimView == null) {
                break missingId;
            }

            id = R.id.imageBg;
            RoundedConstraintLayout imageBg = rootView.findViewById(id);
            if (imageBg == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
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

            id = R.id.playLayout;
            View playLayout = rootView.findViewById(id);
            if (playLayout == null) {
                break missingId;
            }

            id = R.id.playerView;
            // playerView must be a TemplateVideoPlayView. The generic lookup casts on assignment,
            // so a different class under this id throws ClassCastException rather than reaching
            // the missing-view path.
            TemplateVideoPlayView playerView = rootView.findViewById(id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.sticker_text;
            TextView stickerText = rootView.findViewById(id);
            if (stickerText == null) {
                break missingId;
            }

            id = R.id.thumb_iv;
            ImageView thumbIv = rootView.findViewById(id);
            if (thumbIv == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new StoreGroupPreviewBinding(rootView, descText, dimView, imageBg, imageView, ivLoading, ivPlay, ivRetry, playLayout, playerView, stickerText, thumbIv, titleText);
        }
        // Reached only by a break. The resource name goes into the message of a
        // NullPointerException, so one absent view fails the whole bind.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
