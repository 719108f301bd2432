/*
 * Binds the single required view of layout fragment_banner_page, textDescription, to a final
 * field. The inflate overloads load the layout, and bind looks up text_description under the root,
 * throwing NullPointerException with the id's resource name if it is absent.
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
 * Views of layout fragment_banner_page, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentBannerPageBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView textDescription;

    private FragmentBannerPageBinding(@NonNull View rootView, @NonNull TextView textDescription) {
        this.rootView = rootView;
        this.textDescription = textDescription;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBannerPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBannerPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets it shape the root's layout params; the root is
        // added by hand only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_banner_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentBannerPageBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.fragment_banner_page, parent);
        // Lookups run over all of parent's subtree, which includes views it held before this
        // inflate.
        return bind(parent);
    }

    @NonNull
    public static FragmentBannerPageBinding bind(@NonNull View rootView) {
        int id;
        // With one lookup the block has a single break; id is set before it so the throw below can
        // name the missing view.
        missingId: {
            id = R.id.text_description;
            TextView textDescription = rootView.findViewById(id);
            if (textDescription == null) {
                break missingId;
            }

            return new FragmentBannerPageBinding(rootView, textDescription);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
