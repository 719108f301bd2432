/*
 * Binds the activity_help_list layout to a holder exposing ibClose, typed as a plain View, and
 * webView, a WebView. bind looks both up in order and builds the holder only when both are found.
 * Each inflate overload ends in bind, and getRoot gives back the view the search began at.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.webkit.WebView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout activity_help_list, looked up by id; bind fails unless each of them is there.
 */
public final class ActivityHelpListBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View ibClose;

    @NonNull
    public final WebView webView;

    private ActivityHelpListBinding(@NonNull View rootView, @NonNull View ibClose, @NonNull WebView webView) {
        this.rootView = rootView;
        this.ibClose = ibClose;
        this.webView = webView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHelpListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHelpListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_help_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ActivityHelpListBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches the layout to parent and returns parent itself. The
        // binding's root is therefore parent, not the layout's top view.
        inflater.inflate(R.layout.activity_help_list, parent);
        return bind(parent);
    }

    @NonNull
    public static ActivityHelpListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ib_close;
            View ibClose = rootView.findViewById(id);
            if (ibClose == null) {
                break missingId;
            }

            // Reached only once ib_close has been found. If web_view is missing, id now holds
            // R.id.web_view, so a layout with ib_close but no web_view throws an exception naming
            // web_view.
            id = R.id.web_view;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityHelpListBinding(rootView, ibClose, webView);
        }
        // The failure is thrown as NullPointerException and never returned as null, so a caller
        // gets a binding only when every required view is there.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
