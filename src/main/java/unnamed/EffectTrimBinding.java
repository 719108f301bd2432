/*
 * Wraps the root view of layout effect_trim for the ViewBinding interface. The class holds no
 * child views, so bind only stores the root and cannot fail on a missing id. Every inflate
 * overload ends in bind.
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
 * Views of layout effect_trim, looked up by id; bind fails unless each of them is there.
 */
public final class EffectTrimBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private EffectTrimBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EffectTrimBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EffectTrimBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets parent supply the root's layout params,
        // while the attach happens once, through addView below.
        View root = inflater.inflate(R.layout.effect_trim, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, or this call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static EffectTrimBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.effect_trim, parent);
        return bind(parent);
    }

    @NonNull
    public static EffectTrimBinding bind(@NonNull View rootView) {
        return new EffectTrimBinding(rootView);
    }
}
