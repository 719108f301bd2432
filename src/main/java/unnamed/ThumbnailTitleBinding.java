/*
 * Holds typed references to the six child views of layout thumbnail_title under one root. The
 * inflate overloads produce a root view and pass it to bind. bind finds each child by id in a
 * fixed order and builds the binding only when all six are found. The first missing one stops the
 * search, and its resource name goes into a NullPointerException.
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
 * Views of layout thumbnail_title, looked up by id; bind fails unless each of them is there.
 */
public final class ThumbnailTitleBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View adBadge;

    @NonNull
    public final TextView infoTextView;

    @NonNull
    public final TextView textView;

    @NonNull
    public final ImageView thumbnailImageView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView tvInfo;

    /**
     * Private: instances come only from bind, after every view has been found non-null.
     */
    private ThumbnailTitleBinding(@NonNull View rootView, @NonNull View adBadge, @NonNull TextView infoTextView, @NonNull TextView textView, @NonNull ImageView thumbnailImageView, @NonNull TextView titleTextView, @NonNull TextView tvInfo) {
        this.rootView = rootView;
        this.adBadge = adBadge;
        this.infoTextView = infoTextView;
        this.textView = textView;
        this.thumbnailImageView = thumbnailImageView;
        this.titleTextView = titleTextView;
        this.tvInfo = tvInfo;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ThumbnailTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThumbnailTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached, with parent used only for layout params; added by hand when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.thumbnail_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ThumbnailTitleBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The inflater attaches the layout here, so bind searches all of parent, including views
        // already in it.
        inflater.inflate(R.layout.thumbnail_title, parent);
        return bind(parent);
    }

    @NonNull
    public static ThumbnailTitleBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it still holds the id that was not found.
        int id;
        // The labelled block serves as an early exit: any break skips the return and falls through
        // to the throw.
        missingId: {
            id = R.id.adBadge;
            View adBadge = rootView.findViewById(id);
            if (adBadge == null) {
                break missingId;
            }

            id = R.id.info_text_view;
            TextView infoTextView = rootView.findViewById(id);
            if (infoTextView == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.thumbnail_image_view;
            ImageView thumbnailImageView = rootView.findViewById(id);
            if (thumbnailImageView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = rootView.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = rootView.findViewById(id);
            if (tvInfo == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded.
            return new ThumbnailTitleBinding(rootView, adBadge, infoTextView, textView, thumbnailImageView, titleTextView, tvInfo);
        }
        // getResourceName gives the package:type/name form of the id for the message; if only
        // tvInfo is absent, its name is the one reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
