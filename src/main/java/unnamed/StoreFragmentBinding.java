/*
 * Wraps the store_fragment layout's root in a binding that holds no child views, so getRoot is all
 * it offers.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout store_fragment, looked up by id; bind fails unless each of them is there.
 */
public final class StoreFragmentBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private StoreFragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated root has no parent yet and no layout params from its root attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.store_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreFragmentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.store_fragment, parent);
        // Here getRoot returns parent itself, not the inflated layout, and anything already in
        // parent is still part of it.
        return bind(parent);
    }

    @NonNull
    public static StoreFragmentBinding bind(@NonNull View rootView) {
        // No id is looked up, so bind never throws and accepts any view, even one not inflated
        // from store_fragment.
        return new StoreFragmentBinding(rootView);
    }
}
