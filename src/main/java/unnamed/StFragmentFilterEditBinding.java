/*
 * Gives typed access to four views of the st_fragment_filter_edit layout: a plain container view,
 * a RecyclerView, a TextBubbleSeekBar and a TitleBar. Every inflate overload inflates the layout
 * and hands a root view to bind, which is the only caller of the private constructor. getRoot then
 * returns that same root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.TitleBar;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;

/**
 * Views of layout st_fragment_filter_edit, looked up by id; bind fails unless each of them is there.
 */
public final class StFragmentFilterEditBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View container;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextBubbleSeekBar slider;

    @NonNull
    public final TitleBar titleBar;

    private StFragmentFilterEditBinding(@NonNull View rootView, @NonNull View container, @NonNull RecyclerView recyclerView, @NonNull TextBubbleSeekBar slider, @NonNull TitleBar titleBar) {
        this.rootView = rootView;
        this.container = container;
        this.recyclerView = recyclerView;
        this.slider = slider;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StFragmentFilterEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StFragmentFilterEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated against parent but not added to it, so its root gets layout
        // params that suit parent. It is added only when attachToParent is true, and that case
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.st_fragment_filter_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StFragmentFilterEditBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.st_fragment_filter_edit, parent);
        // bind runs on parent itself, so the lookups search all of parent's children, not only the
        // views just inflated.
        return bind(parent);
    }

    @NonNull
    public static StFragmentFilterEditBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block to one shared error path. id always holds
        // the id tried last, so the message names the first missing view in the order container,
        // recycler_view, slider, title_bar.
        missingId: {
            id = R.id.container;
            View container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.slider;
            TextBubbleSeekBar slider = rootView.findViewById(id);
            if (slider == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TitleBar titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            return new StFragmentFilterEditBinding(rootView, container, recyclerView, slider, titleBar);
        }
        // getResourceName gives the full package:id/name form. A layout without the slider
        // therefore fails with a message ending in id/slider.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
