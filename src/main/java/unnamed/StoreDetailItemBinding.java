/*
 * Binds twenty views of the store_detail_item layout, in two parallel sets of ten named first and
 * second. Each set holds category, title and duration text, images, a RoundedConstraintLayout and
 * marker views. Every inflate overload funnels its root into bind. bind looks up all twenty ids in
 * a fixed order, the first set before the second. It either passes them with the root to the
 * private constructor or throws naming the first id it failed to find. Fields are assigned once
 * there and never change.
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
 * Views of layout store_detail_item, looked up by id; bind fails unless each of them is there.
 */
public final class StoreDetailItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView firstCategory;

    @NonNull
    public final View firstDurationBg;

    @NonNull
    public final TextView firstDurationText;

    @NonNull
    public final View firstFavoriteIcon;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final View firstItem;

    @NonNull
    public final View firstNewIcon;

    @NonNull
    public final ImageView firstSmallImage;

    @NonNull
    public final RoundedConstraintLayout firstSmallImageBg;

    @NonNull
    public final TextView firstTitle;

    @NonNull
    public final TextView secondCategory;

    @NonNull
    public final View secondDurationBg;

    @NonNull
    public final TextView secondDurationText;

    @NonNull
    public final View secondFavoriteIcon;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final View secondItem;

    @NonNull
    public final View secondNewIcon;

    @NonNull
    public final ImageView secondSmallImage;

    @NonNull
    public final RoundedConstraintLayout secondSmallImageBg;

    @NonNull
    public final TextView secondTitle;

    /**
     * Only bind calls this, and only after every lookup succeeded, so no field is ever null. The
     * argument order must match the call in bind exactly, because many parameters share a type and
     * a swap would still compile.
     */
    private StoreDetailItemBinding(@NonNull View rootView, @NonNull TextView firstCategory, @NonNull View firstDurationBg, @NonNull TextView firstDurationText, @NonNull View firstFavoriteIcon, @NonNull ImageView firstImage, @NonNull View firstItem, @NonNull View firstNewIcon, @NonNull ImageView firstSmallImage, @NonNull RoundedConstraintLayout firstSmallImageBg, @NonNull TextView firstTitle, @NonNull TextView secondCategory, @NonNull View secondDurationBg, @NonNull TextView secondDurationText, @NonNull View secondFavoriteIcon, @NonNull ImageView secondImage, @NonNull View secondItem, @NonNull View secondNewIcon, @NonNull ImageView secondSmallImage, @NonNull RoundedConstraintLayout secondSmallImageBg, @NonNull TextView secondTitle) {
        this.rootView = rootView;
        this.firstCategory = firstCategory;
        this.firstDurationBg = firstDurationBg;
        this.firstDurationText = firstDurationText;
        this.firstFavoriteIcon = firstFavoriteIcon;
        this.firstImage = firstImage;
        this.firstItem = firstItem;
        this.firstNewIcon = firstNewIcon;
        this.firstSmallImage = firstSmallImage;
        this.firstSmallImageBg = firstSmallImageBg;
        this.firstTitle = firstTitle;
        this.secondCategory = secondCategory;
        this.secondDurationBg = secondDurationBg;
        this.secondDurationText = secondDurationText;
        this.secondFavoriteIcon = secondFavoriteIcon;
        this.secondImage = secondImage;
        this.secondItem = secondItem;
        this.secondNewIcon = secondNewIcon;
        this.secondSmallImage = secondSmallImage;
        this.secondSmallImageBg = secondSmallImageBg;
        this.secondTitle = secondTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the view bind received: the inflated layout for the first two inflate overloads,
        // or parent for the third.
        return rootView;
    }

    @NonNull
    public static StoreDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
        // The root comes back with no parent and, having none at inflation, gets no layout params
        // from its root element's attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreDetailItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while attaching false lets parent generate layout params for the root. A
        // true attachToParent with a null parent throws at addView.
        View root = inflater.inflate(R.layout.store_detail_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreDetailItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With parent as root, bind searches parent's whole subtree. A view already in parent that
        // reuses one of these ids may be picked up before the newly inflated one.
        inflater.inflate(R.layout.store_detail_item, parent);
        return bind(parent);
    }

    @NonNull
    public static StoreDetailItemBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the id it is about to try in id before looking it up, so any break
        // leaves the block with id naming that view for the error after it. If first_title and
        // second_title were both absent, only first_title is reported, since the first set is
        // checked first.
        missingId: {
            id = R.id.first_category;
            // findViewById also matches rootView itself, and its generic result is cast on
            // assignment. A view with this id of the wrong class ends in ClassCastException, not
            // in the missing-view path.
            TextView firstCategory = rootView.findViewById(id);
            if (firstCategory == null) {
                break missingId;
            }

            id = R.id.first_duration_bg;
            View firstDurationBg = rootView.findViewById(id);
            if (firstDurationBg == null) {
                break missingId;
            }

            id = R.id.first_duration_text;
            TextView firstDurationText = rootView.findViewById(id);
            if (firstDurationText == null) {
                break missingId;
            }

            id = R.id.first_favorite_icon;
            View firstFavoriteIcon = rootView.findViewById(id);
            if (firstFavoriteIcon == null) {
                break missingId;
            }

            id = R.id.first_image;
            ImageView firstImage = rootView.findViewById(id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.firstItem;
            View firstItem = rootView.findViewById(id);
            if (firstItem == null) {
                break missingId;
            }

            id = R.id.first_new_icon;
            View firstNewIcon = rootView.findViewById(id);
            if (firstNewIcon == null) {
                break missingId;
            }

            id = R.id.first_small_image;
            ImageView firstSmallImage = rootView.findViewById(id);
            if (firstSmallImage == null) {
                break missingId;
            }

            id = R.id.first_small_image_bg;
            // firstSmallImageBg is typed as RoundedConstraintLayout, so this id must belong to
            // that class or a subclass in the layout.
            RoundedConstraintLayout firstSmallImageBg = rootView.findViewById(id);
            if (firstSmallImageBg == null) {
                break missingId;
            }

            id = R.id.first_title;
            TextView firstTitle = rootView.findViewById(id);
            if (firstTitle == null) {
                break missingId;
            }

            // The second set repeats the first set's ten lookups in the same order with its own
            // ids.
            id = R.id.second_category;
            TextView secondCategory = rootView.findViewById(id);
            if (secondCategory == null) {
                break missingId;
            }

            id = R.id.second_duration_bg;
            View secondDurationBg = rootView.findViewById(id);
            if (secondDurationBg == null) {
                break missingId;
            }

            id = R.id.second_duration_text;
            TextView secondDurationText = rootView.findViewById(id);
            if (secondDurationText == null) {
                break missingId;
            }

            id = R.id.second_favorite_icon;
            View secondFavoriteIcon = rootView.findViewById(id);
            if (secondFavoriteIcon == null) {
                break missingId;
            }

            id = R.id.second_image;
            ImageView secondImage = rootView.findViewById(id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.secondItem;
            View secondItem = rootView.findViewById(id);
            if (secondItem == null) {
                break missingId;
            }

            id = R.id.second_new_icon;
            View secondNewIcon = rootView.findViewById(id);
            if (secondNewIcon == null) {
                break missingId;
            }

            id = R.id.second_small_image;
            ImageView secondSmallImage = rootView.findViewById(id);
            if (secondSmallImage == null) {
                break missingId;
            }

            id = R.id.second_small_image_bg;
            RoundedConstraintLayout secondSmallImageBg = rootView.findViewById(id);
            if (secondSmallImageBg == null) {
                break missingId;
            }

            id = R.id.second_title;
            TextView secondTitle = rootView.findViewById(id);
            if (secondTitle == null) {
                break missingId;
            }

            // Reached only when all twenty lookups returned a view. The root passed along is the
            // view bind was given, which is what getRoot later returns.
            return new StoreDetailItemBinding(rootView, firstCategory, firstDurationBg, firstDurationText, firstFavoriteIcon, firstImage, firstItem, firstNewIcon, firstSmallImage, firstSmallImageBg, firstTitle, secondCategory, secondDurationBg, secondDurationText, secondFavoriteIcon, secondImage, secondItem, secondNewIcon, secondSmallImage, secondSmallImageBg, secondTitle);
        }
        // getResourceName gives the id in the package:type/entry form Resources uses. The failure
        // is an unchecked NullPointerException carrying that name, so callers need no throws
        // clause.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
