/*
 * Holds typed references to the root and the eleven child views of the package_item layout, each
 * found once by id so callers skip repeated lookups. Every inflate overload ends in bind, which
 * looks the views up in a fixed order and throws on the first one that is missing. The
 * two-argument inflate makes the parent itself the root instead of a newly inflated view. The
 * fields are public and final, so callers read the views directly.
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
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout package_item, looked up by id; bind fails unless each of them is there.
 */
public final class PackageItemBinding implements ViewBinding {
    /**
     * This is the view that was passed to bind and that getRoot returns: either the freshly
     * inflated layout root or, for the two-argument inflate, the parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View container;

    @NonNull
    public final RoundedConstraintLayout durationBg;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final View favoriteIcon;

    @NonNull
    public final View newIcon;

    @NonNull
    public final ImageView smallImage;

    @NonNull
    public final RoundedConstraintLayout smallImageBg;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final RoundedConstraintLayout thumbnailCard;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView typeText;

    /**
     * The constructor is private, so instances come only from bind, after every view has been
     * found to be non-null.
     */
    private PackageItemBinding(@NonNull View rootView, @NonNull View container, @NonNull RoundedConstraintLayout durationBg, @NonNull TextView durationText, @NonNull View favoriteIcon, @NonNull View newIcon, @NonNull ImageView smallImage, @NonNull RoundedConstraintLayout smallImageBg, @NonNull ImageView thumbnail, @NonNull RoundedConstraintLayout thumbnailCard, @NonNull TextView titleText, @NonNull TextView typeText) {
        this.rootView = rootView;
        this.container = container;
        this.durationBg = durationBg;
        this.durationText = durationText;
        this.favoriteIcon = favoriteIcon;
        this.newIcon = newIcon;
        this.smallImage = smallImage;
        this.smallImageBg = smallImageBg;
        this.thumbnail = thumbnail;
        this.thumbnailCard = thumbnailCard;
        this.titleText = titleText;
        this.typeText = typeText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PackageItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params that the XML sets on the root are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PackageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with attach set to false even when the caller asked to attach, so
        // the parent only supplies layout params. The root is added by hand below.
        View root = inflater.inflate(R.layout.package_item, parent, false);
        if (attachToParent) {
            // Passing attachToParent as true requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static PackageItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Here inflate attaches the layout to parent, so bind searches the parent's whole subtree.
        // findViewById returns the first match in that tree, so any view already in parent with
        // the same id would be picked up instead.
        inflater.inflate(R.layout.package_item, parent);
        return bind(parent);
    }

    @NonNull
    public static PackageItemBinding bind(@NonNull View rootView) {
        // After each assignment, id holds the id being looked up. After a break, it therefore
        // names the view that was missing.
        int id;
        // Each failed lookup breaks out of the labelled block to the single throw below. Reaching
        // the return means every view was found.
        missingId: {
            id = R.id.container;
            View container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.durationBg;
            RoundedConstraintLayout durationBg = rootView.findViewById(id);
            if (durationBg == null) {
                break missingId;
            }

            id = R.id.durationText;
            TextView durationText = rootView.findViewById(id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.favorite_icon;
            View favoriteIcon = rootView.findViewById(id);
            if (favoriteIcon == null) {
                break missingId;
            }

            id = R.id.newIcon;
            View newIcon = rootView.findViewById(id);
            if (newIcon == null) {
                break missingId;
            }

            id = R.id.small_image;
            ImageView smallImage = rootView.findViewById(id);
            if (smallImage == null) {
                break missingId;
            }

            id = R.id.smallImageBg;
            RoundedConstraintLayout smallImageBg = rootView.findViewById(id);
            if (smallImageBg == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = rootView.findViewById(id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.thumbnail_card;
            RoundedConstraintLayout thumbnailCard = rootView.findViewById(id);
            if (thumbnailCard == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.typeText;
            TextView typeText = rootView.findViewById(id);
            if (typeText == null) {
                break missingId;
            }

            return new PackageItemBinding(rootView, container, durationBg, durationText, favoriteIcon, newIcon, smallImage, smallImageBg, thumbnail, thumbnailCard, titleText, typeText);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        // It throws Resources.NotFoundException for an id that has no name.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces here as an exception rather than as a null field, so the layout
        // and this binding must keep the same set of ids.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
