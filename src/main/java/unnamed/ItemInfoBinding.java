/*
 * Inflates or wraps layout item_info and hands out its root together with five child views found
 * by id: one plain View and four TextViews. Every inflate path ends in bind, which does all the
 * lookups before the private constructor runs, so a binding object never holds a null view. The
 * fields are final and set once, so the binding keeps the views that were in the hierarchy at bind
 * time.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout item_info, looked up by id; bind fails unless each of them is there.
 */
public final class ItemInfoBinding implements ViewBinding {
    /**
     * Returned by getRoot; after the two-argument inflate this is the parent passed in, not a view
     * from the layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View adBadge;

    @NonNull
    public final TextView categoryText;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView tvInfo;

    private ItemInfoBinding(@NonNull View rootView, @NonNull View adBadge, @NonNull TextView categoryText, @NonNull TextView tagText, @NonNull TextView titleText, @NonNull TextView tvInfo) {
        this.rootView = rootView;
        this.adBadge = adBadge;
        this.categoryText = categoryText;
        this.tagText = tagText;
        this.titleText = titleText;
        this.tvInfo = tvInfo;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params built from a parent, and nothing
        // is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed with attachToRoot false, so it only supplies layout params.
        // Attaching is done by addView below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.item_info, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemInfoBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump past the constructor. id keeps the last
        // id tried, so the error names the first view not found, in the order adBadge,
        // category_text, tag_text, titleText, tvInfo.
        missingId: {
            id = R.id.adBadge;
            View adBadge = rootView.findViewById(id);
            if (adBadge == null) {
                break missingId;
            }

            id = R.id.category_text;
            TextView categoryText = rootView.findViewById(id);
            if (categoryText == null) {
                break missingId;
            }

            id = R.id.tag_text;
            TextView tagText = rootView.findViewById(id);
            if (tagText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = rootView.findViewById(id);
            if (tvInfo == null) {
                break missingId;
            }

            return new ItemInfoBinding(rootView, adBadge, categoryText, tagText, titleText, tvInfo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
