/*
 * Holds typed references to the six child views of layout title_tooltip: four plain views and two
 * text views. Each inflate overload yields a root and passes it to bind. bind checks the ids one
 * after another and returns a binding only if none is missing. Otherwise it throws
 * NullPointerException naming the first absent id.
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
 * Views of layout title_tooltip, looked up by id; bind fails unless each of them is there.
 */
public final class TitleTooltipBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View bottomArrow;

    @NonNull
    public final View contentLayout;

    @NonNull
    public final TextView desc;

    @NonNull
    public final TextView title;

    @NonNull
    public final View tooltipLayout;

    @NonNull
    public final View touchArea;

    /**
     * Only bind calls this, with every argument already checked non-null.
     */
    private TitleTooltipBinding(@NonNull View rootView, @NonNull View bottomArrow, @NonNull View contentLayout, @NonNull TextView desc, @NonNull TextView title, @NonNull View tooltipLayout, @NonNull View touchArea) {
        this.rootView = rootView;
        this.bottomArrow = bottomArrow;
        this.contentLayout = contentLayout;
        this.desc = desc;
        this.title = title;
        this.tooltipLayout = tooltipLayout;
        this.touchArea = touchArea;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleTooltipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleTooltipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Detached inflation keeps parent's layout params; attachToParent true requires a non-null
        // parent, since addView is called on it.
        View root = inflater.inflate(R.layout.title_tooltip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static TitleTooltipBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The inflater adds the layout's views to parent here, so the search in bind covers
        // parent's existing children as well.
        inflater.inflate(R.layout.title_tooltip, parent);
        return bind(parent);
    }

    @NonNull
    public static TitleTooltipBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, which is the one reported if the block is left
        // by break.
        int id;
        missingId: {
            // Order matters only for the message: with both bottom_arrow and desc absent,
            // bottom_arrow is reported.
            id = R.id.bottom_arrow;
            View bottomArrow = rootView.findViewById(id);
            if (bottomArrow == null) {
                break missingId;
            }

            id = R.id.content_layout;
            View contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.desc;
            TextView desc = rootView.findViewById(id);
            if (desc == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tooltip_layout;
            View tooltipLayout = rootView.findViewById(id);
            if (tooltipLayout == null) {
                break missingId;
            }

            id = R.id.touch_area;
            View touchArea = rootView.findViewById(id);
            if (touchArea == null) {
                break missingId;
            }

            return new TitleTooltipBinding(rootView, bottomArrow, contentLayout, desc, title, tooltipLayout, touchArea);
        }
        // The resource name in package:type/name form lets the message identify the layout id that
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
