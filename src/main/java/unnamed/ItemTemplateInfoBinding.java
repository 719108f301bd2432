/*
 * Inflates layout item_template_info and binds four TextViews (counts, info, read_more and title)
 * plus the root. The lookups run one after another and stop at the first miss, whose resource name
 * goes into the thrown NullPointerException; views already found are dropped with it. Callers get
 * either a fully populated binding or an exception, never a partial one.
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
 * Views of layout item_template_info, looked up by id; bind fails unless each of them is there.
 */
public final class ItemTemplateInfoBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView counts;

    @NonNull
    public final TextView info;

    @NonNull
    public final TextView readMore;

    @NonNull
    public final TextView title;

    /**
     * Private, so that only bind, after every lookup has succeeded, can create an instance.
     */
    private ItemTemplateInfoBinding(@NonNull View rootView, @NonNull TextView counts, @NonNull TextView info, @NonNull TextView readMore, @NonNull TextView title) {
        this.rootView = rootView;
        this.counts = counts;
        this.info = info;
        this.readMore = readMore;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTemplateInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTemplateInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_template_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemTemplateInfoBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null root this inflate returns parent itself, so its result is ignored and
        // parent is bound directly.
        inflater.inflate(R.layout.item_template_info, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemTemplateInfoBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.counts;
            TextView counts = rootView.findViewById(id);
            if (counts == null) {
                break missingId;
            }

            id = R.id.info;
            TextView info = rootView.findViewById(id);
            if (info == null) {
                break missingId;
            }

            id = R.id.read_more;
            TextView readMore = rootView.findViewById(id);
            if (readMore == null) {
                break missingId;
            }

            // title is checked last, so if both read_more and title are missing, the message names
            // read_more.
            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new ItemTemplateInfoBinding(rootView, counts, info, readMore, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
