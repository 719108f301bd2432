/*
 * Holds the tag_item layout's one TextView and builds that holder from a newly inflated or an
 * existing view. Each of the three inflate overloads ends in bind, which finds tag_text under the
 * given root and throws NullPointerException naming the id when it is absent.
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
 * Views of layout tag_item, looked up by id; bind fails unless each of them is there.
 */
public final class TagItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tagText;

    private TagItemBinding(@NonNull View rootView, @NonNull TextView tagText) {
        this.rootView = rootView;
        this.tagText = tagText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TagItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached, so the root gets its layout params from parent. Attaching is
        // then a separate addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.tag_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.tag_item, parent);
        return bind(parent);
    }

    @NonNull
    public static TagItemBinding bind(@NonNull View rootView) {
        int id;
        // On a missing view, break leaves this block with id still holding the id that failed, so
        // the throw below names that view.
        missingId: {
            id = R.id.tag_text;
            TextView tagText = rootView.findViewById(id);
            if (tagText == null) {
                break missingId;
            }

            return new TagItemBinding(rootView, tagText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
