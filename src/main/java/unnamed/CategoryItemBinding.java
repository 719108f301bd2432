/*
 * Wraps one inflated category_item tree and exposes its four required children as typed fields.
 * Both inflate variants end in bind, which looks up each id under the given root and either builds
 * the binding or throws.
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
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout category_item, looked up by id; bind fails unless each of them is there.
 */
public final class CategoryItemBinding implements ViewBinding {
    /**
     * The view handed to bind; with the two-argument inflate that is the parent itself.
     */
    @NonNull
    private final View rootView;

    /**
     * Typed as RoundedConstraintLayout, so a view with this id but of another class fails at the
     * cast in bind with ClassCastException, not with the missing-id error.
     */
    @NonNull
    public final RoundedConstraintLayout rclUnderLine;

    @NonNull
    public final TextView tabTitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final RoundedConstraintLayout underLine;

    private CategoryItemBinding(@NonNull View rootView, @NonNull RoundedConstraintLayout rclUnderLine, @NonNull TextView tabTitle, @NonNull TextView title, @NonNull RoundedConstraintLayout underLine) {
        this.rootView = rootView;
        this.rclUnderLine = rclUnderLine;
        this.tabTitle = tabTitle;
        this.title = title;
        this.underLine = underLine;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout params. attachToParent true
        // requires a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.category_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Adds the layout's views into parent, and bind then searches the whole parent.
        inflater.inflate(R.layout.category_item, parent);
        return bind(parent);
    }

    @NonNull
    public static CategoryItemBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup so that a break leaves the first missing id in it. For
        // example, with rcl_under_line and tab_title present but title absent, under_line is never
        // looked up and the message names title.
        missingId: {
            id = R.id.rcl_under_line;
            RoundedConstraintLayout rclUnderLine = rootView.findViewById(id);
            if (rclUnderLine == null) {
                break missingId;
            }

            id = R.id.tab_title;
            TextView tabTitle = rootView.findViewById(id);
            if (tabTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.under_line;
            RoundedConstraintLayout underLine = rootView.findViewById(id);
            if (underLine == null) {
                break missingId;
            }

            return new CategoryItemBinding(rootView, rclUnderLine, tabTitle, title, underLine);
        }
        // Reached only through a break; the numeric id becomes its full resource name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
