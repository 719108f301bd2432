/*
 * Builds a typed holder for the process_item layout: the root, one TextView title and four plain
 * View fields. Inflation, in any of its three forms, hands the resulting root to bind. bind fills
 * every field or throws, so no holder is ever half-built. The forms differ only in ownership of
 * the root: detached, optionally added to a parent by this code, or the parent itself after a
 * merge-style inflate.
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
 * Views of layout process_item, looked up by id; bind fails unless each of them is there.
 */
public final class ProcessItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View ivDownload;

    @NonNull
    public final View ivLoading;

    @NonNull
    public final View ivSelectOutline;

    @NonNull
    public final View rclProcess;

    @NonNull
    public final TextView tvTitle;

    private ProcessItemBinding(@NonNull View rootView, @NonNull View ivDownload, @NonNull View ivLoading, @NonNull View ivSelectOutline, @NonNull View rclProcess, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivDownload = ivDownload;
        this.ivLoading = ivLoading;
        this.ivSelectOutline = ivSelectOutline;
        this.rclProcess = rclProcess;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProcessItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to the three-argument form with a null parent and no attach, leaving the view
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProcessItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is not passed to the inflater. The root is created detached, with the
        // parent used only for layout params, and then added explicitly when asked.
        View root = inflater.inflate(R.layout.process_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static ProcessItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.process_item, parent);
        return bind(parent);
    }

    @NonNull
    public static ProcessItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup is checked before the next starts: download, loading, select outline,
        // process, title. A null breaks out of the labeled block with id still set to the failing
        // lookup. Only the first missing view is named.
        missingId: {
            id = R.id.iv_download;
            View ivDownload = rootView.findViewById(id);
            if (ivDownload == null) {
                break missingId;
            }

            id = R.id.iv_loading;
            View ivLoading = rootView.findViewById(id);
            if (ivLoading == null) {
                break missingId;
            }

            id = R.id.iv_select_outline;
            View ivSelectOutline = rootView.findViewById(id);
            if (ivSelectOutline == null) {
                break missingId;
            }

            // The download, loading, select-outline and process views are typed as plain View, so
            // any view class under these ids is accepted. Only tv_title must be a TextView, or the
            // assignment fails with a ClassCastException.
            id = R.id.rcl_process;
            View rclProcess = rootView.findViewById(id);
            if (rclProcess == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ProcessItemBinding(rootView, ivDownload, ivLoading, ivSelectOutline, rclProcess, tvTitle);
        }
        // The resource name of the failed id makes the message point at the exact view, e.g. one
        // ending in id/tv_title if the title is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
