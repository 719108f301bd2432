/*
 * Wraps an inflated item_epidemic_channel tree and keeps typed references to its five required
 * children: an EditText input, two TextViews and two plain Views. The inflate overloads all finish
 * in bind, whose checks gate the private constructor, so an instance never lacks one of them.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout item_epidemic_channel, looked up by id; bind fails unless each of them is there.
 */
public final class ItemEpidemicChannelBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View delete;

    @NonNull
    public final EditText input;

    @NonNull
    public final TextView title;

    @NonNull
    public final View underline;

    @NonNull
    public final TextView warningMsg;

    private ItemEpidemicChannelBinding(@NonNull View rootView, @NonNull View delete, @NonNull EditText input, @NonNull TextView title, @NonNull View underline, @NonNull TextView warningMsg) {
        this.rootView = rootView;
        this.delete = delete;
        this.input = input;
        this.title = title;
        this.underline = underline;
        this.warningMsg = warningMsg;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEpidemicChannelBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: with no parent, the root gets no LayoutParams from its XML
        // attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEpidemicChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent supplies LayoutParams even though attachToRoot is false, so the returned view is
        // the new root and can be attached right after; attachToParent true requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.item_epidemic_channel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ItemEpidemicChannelBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.item_epidemic_channel, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemEpidemicChannelBinding bind(@NonNull View rootView) {
        int id;
        // Checks run in the order delete, input, title, underline, warning_msg; the first null
        // breaks here with id still set to that lookup.
        missingId: {
            id = R.id.delete;
            View delete = rootView.findViewById(id);
            if (delete == null) {
                break missingId;
            }

            id = R.id.input;
            // If the view with id input is not an EditText, the implicit cast here throws
            // ClassCastException rather than taking the missing-id path.
            EditText input = rootView.findViewById(id);
            if (input == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.underline;
            View underline = rootView.findViewById(id);
            if (underline == null) {
                break missingId;
            }

            id = R.id.warning_msg;
            TextView warningMsg = rootView.findViewById(id);
            if (warningMsg == null) {
                break missingId;
            }

            return new ItemEpidemicChannelBinding(rootView, delete, input, title, underline, warningMsg);
        }
        // Example: a tree with delete and input but no title ends here with id = R.id.title, and
        // the exception message carries its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
