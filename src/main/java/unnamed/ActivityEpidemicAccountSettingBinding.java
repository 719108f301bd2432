/*
 * Binds the activity_epidemic_account_setting layout to a holder with one view, container, which
 * has to be present. Every inflate overload ends in bind, which is the only caller of the private
 * constructor. getRoot returns the view that the search started from.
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
 * Views of layout activity_epidemic_account_setting, looked up by id; bind fails unless each of them is there.
 */
public final class ActivityEpidemicAccountSettingBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View container;

    private ActivityEpidemicAccountSettingBinding(@NonNull View rootView, @NonNull View container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEpidemicAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEpidemicAccountSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach false, so parent only supplies layout params. Attaching is left to
        // the next step, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_epidemic_account_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ActivityEpidemicAccountSettingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.activity_epidemic_account_setting, parent);
        return bind(parent);
    }

    @NonNull
    public static ActivityEpidemicAccountSettingBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets a missing view break out while id still holds the id that was
        // searched for, so the code after the block can name it.
        missingId: {
            id = R.id.container;
            View container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            return new ActivityEpidemicAccountSettingBinding(rootView, container);
        }
        // getResourceName turns the numeric id into its package:type/name form for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
