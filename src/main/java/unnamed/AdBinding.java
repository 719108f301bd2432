/*
 * Wraps the views of the ad layout: each inflate variant creates the layout and passes a root view
 * to bind, which looks up the one required container view. bind either returns the holder or
 * throws, naming the missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout ad, looked up by id; bind fails unless each of them is there.
 */
public final class AdBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout llAdContainer;

    private AdBinding(@NonNull View rootView, @NonNull LinearLayout llAdContainer) {
        this.rootView = rootView;
        this.llAdContainer = llAdContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated detached and added by hand afterwards, so when
        // attachToParent is true a non-null parent is required.
        View root = inflater.inflate(R.layout.ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static AdBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.ad, parent);
        return bind(parent);
    }

    @NonNull
    public static AdBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of the labeled block to the error path below, with id still
        // holding the id that was sought.
        missingId: {
            id = R.id.ll_ad_container;
            LinearLayout llAdContainer = rootView.findViewById(id);
            if (llAdContainer == null) {
                break missingId;
            }

            return new AdBinding(rootView, llAdContainer);
        }
        // getResourceName turns the numeric id into its resource name, so the message names the
        // view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
