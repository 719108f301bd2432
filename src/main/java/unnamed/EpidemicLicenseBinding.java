/*
 * Binds the eight child views of layout epidemic_license to typed fields. Every inflate path ends
 * in bind, which looks each view up under the root, in field order. Construction happens only if
 * all eight lookups find a view. Otherwise bind throws a NullPointerException naming the id of the
 * first view it could not find.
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
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;

/**
 * Views of layout epidemic_license, looked up by id; bind fails unless each of them is there.
 */
public final class EpidemicLicenseBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView actionButton;

    @NonNull
    public final TextView check;

    /**
     * Typed as plain View, unlike the text fields, so any view class under this id binds.
     */
    @NonNull
    public final View close;

    @NonNull
    public final TextView description;

    @NonNull
    public final RoundedConstraintLayout inputLayout;

    @NonNull
    public final View loadingIcon;

    @NonNull
    public final RoundedConstraintLayout loadingLayout;

    @NonNull
    public final View personalUseLayout;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private EpidemicLicenseBinding(@NonNull View rootView, @NonNull TextView actionButton, @NonNull TextView check, @NonNull View close, @NonNull TextView description, @NonNull RoundedConstraintLayout inputLayout, @NonNull View loadingIcon, @NonNull RoundedConstraintLayout loadingLayout, @NonNull View personalUseLayout) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.check = check;
        this.close = close;
        this.description = description;
        this.inputLayout = inputLayout;
        this.loadingIcon = loadingIcon;
        this.loadingLayout = loadingLayout;
        this.personalUseLayout = personalUseLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EpidemicLicenseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpidemicLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.epidemic_license, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static EpidemicLicenseBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.epidemic_license, parent);
        return bind(parent);
    }

    @NonNull
    public static EpidemicLicenseBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the view that
        // was not found.
        int id;
        // Any break leaves this labeled block and falls through to the throw below. Only when all
        // eight lookups succeed does the return inside the block run.
        missingId: {
            id = R.id.action_button;
            // findViewById is generic, so a view with this id but a different class fails here
            // with a ClassCastException instead of the missing-id error.
            TextView actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.check;
            TextView check = rootView.findViewById(id);
            if (check == null) {
                break missingId;
            }

            id = R.id.close;
            View close = rootView.findViewById(id);
            if (close == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.input_layout;
            RoundedConstraintLayout inputLayout = rootView.findViewById(id);
            if (inputLayout == null) {
                break missingId;
            }

            id = R.id.loading_icon;
            View loadingIcon = rootView.findViewById(id);
            if (loadingIcon == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            RoundedConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.personal_use_layout;
            View personalUseLayout = rootView.findViewById(id);
            if (personalUseLayout == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter order. Several of these share
            // a type, so a swap would still compile.
            return new EpidemicLicenseBinding(rootView, actionButton, check, close, description, inputLayout, loadingIcon, loadingLayout, personalUseLayout);
        }
        // Turns the numeric id kept in id into its resource name, so the message names the layout
        // entry rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
