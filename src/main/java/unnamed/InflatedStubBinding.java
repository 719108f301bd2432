/*
 * Wraps an inflated inflated_stub tree and keeps its one required child, the TextView id_text;
 * bind alone calls the private constructor, so idText is never null in an instance.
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
 * Views of layout inflated_stub, looked up by id; bind fails unless each of them is there.
 */
public final class InflatedStubBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView idText;

    private InflatedStubBinding(@NonNull View rootView, @NonNull TextView idText) {
        this.rootView = rootView;
        this.idText = idText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static InflatedStubBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InflatedStubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the new root comes back; parent only supplies LayoutParams,
        // and attachToParent true with a null parent fails in addView.
        View root = inflater.inflate(R.layout.inflated_stub, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static InflatedStubBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.inflated_stub, parent);
        // Binds parent itself, so if parent already held a view with id id_text the lookup may
        // return that one instead of the new child.
        return bind(parent);
    }

    @NonNull
    public static InflatedStubBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.id_text;
            TextView idText = rootView.findViewById(id);
            if (idText == null) {
                break missingId;
            }

            return new InflatedStubBinding(rootView, idText);
        }
        // Reached only when idText was null; the message carries the full package:id/id_text
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
