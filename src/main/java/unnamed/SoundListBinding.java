/*
 * View binding for the sound_list layout: inflate builds the view tree and hands it to bind, which
 * finds the one RecyclerView by id and keeps it with the root, or throws naming the missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout sound_list, looked up by id; bind fails unless each of them is there.
 */
public final class SoundListBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private SoundListBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SoundListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SoundListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToParent false lets the root take layout params from parent
        // without being added; it is added by hand only when asked.
        View root = inflater.inflate(R.layout.sound_list, parent, false);
        if (attachToParent) {
            // With a null parent and attachToParent true this call throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static SoundListBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.sound_list, parent);
        return bind(parent);
    }

    @NonNull
    public static SoundListBinding bind(@NonNull View rootView) {
        int id;
        // Lookups break out of this labeled block on the first null, leaving id set to that lookup
        // so the error names it.
        missingId: {
            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            return new SoundListBinding(rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
