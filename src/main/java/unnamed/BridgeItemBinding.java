/*
 * Wraps one inflated bridge_item view tree and exposes nine of its child views as typed fields.
 * Every path ends in bind: both inflate variants first build or fill a root view, then hand it to
 * bind, which looks up each id under that root and either builds the binding or throws. Once
 * built, the fields never change, and getRoot returns the view bind was given.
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
 * Views of layout bridge_item, looked up by id; bind fails unless each of them is there.
 */
public final class BridgeItemBinding implements ViewBinding {
    /**
     * The view bind received; for the two-argument inflate this is the parent, not the layout's
     * own top view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final ImageView favoriteIcon;

    @NonNull
    public final View infoLayout;

    @NonNull
    public final View newIcon;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final View thumbnailContainer;

    @NonNull
    public final View thumbnailFrame;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so every instance comes out of bind after all nine lookups have returned non-null
     * views.
     */
    private BridgeItemBinding(@NonNull View rootView, @NonNull TextView actionText, @NonNull TextView durationText, @NonNull ImageView favoriteIcon, @NonNull View infoLayout, @NonNull View newIcon, @NonNull ImageView thumbnail, @NonNull View thumbnailContainer, @NonNull View thumbnailFrame, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.actionText = actionText;
        this.durationText = durationText;
        this.favoriteIcon = favoriteIcon;
        this.infoLayout = infoLayout;
        this.newIcon = newIcon;
        this.thumbnail = thumbnail;
        this.thumbnailContainer = thumbnailContainer;
        this.thumbnailFrame = thumbnailFrame;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BridgeItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BridgeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so parent only supplies layout
        // params and the add is done by hand below. attachToParent true therefore needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.bridge_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static BridgeItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Adds the layout's views to parent itself. bind then searches all of parent, so a
        // matching id in any of its other children can be picked up.
        inflater.inflate(R.layout.bridge_item, parent);
        return bind(parent);
    }

    @NonNull
    public static BridgeItemBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id in id before the lookup, so a break leaves id holding the first
        // missing one. Lookups run in field order and stop there. For example, if action_text is
        // found but durationText is not, the remaining seven are skipped and the error names
        // durationText.
        missingId: {
            id = R.id.action_text;
            TextView actionText = rootView.findViewById(id);
            if (actionText == null) {
                break missingId;
            }

            id = R.id.durationText;
            TextView durationText = rootView.findViewById(id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.favorite_icon;
            ImageView favoriteIcon = rootView.findViewById(id);
            if (favoriteIcon == null) {
                break missingId;
            }

            id = R.id.infoLayout;
            View infoLayout = rootView.findViewById(id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.newIcon;
            View newIcon = rootView.findViewById(id);
            if (newIcon == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = rootView.findViewById(id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.thumbnail_container;
            View thumbnailContainer = rootView.findViewById(id);
            if (thumbnailContainer == null) {
                break missingId;
            }

            id = R.id.thumbnail_frame;
            View thumbnailFrame = rootView.findViewById(id);
            if (thumbnailFrame == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new BridgeItemBinding(rootView, actionText, durationText, favoriteIcon, infoLayout, newIcon, thumbnail, thumbnailContainer, thumbnailFrame, titleText);
        }
        // Turns the numeric id into its full resource name for the message; this runs only after a
        // break, since the block otherwise returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
