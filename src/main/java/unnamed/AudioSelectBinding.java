/*
 * Holds the views of the audio_select layout, each found by id once, so callers read fields
 * instead of looking views up again. All three inflate methods end in bind. The first inflates
 * with no parent. The second uses the parent for layout parameters and attaches the root itself
 * only when asked. The third inflates straight into the parent and binds against the parent. bind
 * checks the seven ids in a fixed order and throws on the first one it cannot find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.component.InnerRoundedConstraintLayout;

/**
 * Views of layout audio_select, looked up by id; bind fails unless each of them is there.
 */
public final class AudioSelectBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View closeButton;

    @NonNull
    public final View infoButton;

    @NonNull
    public final View moreButton;

    @NonNull
    public final InnerRoundedConstraintLayout moreLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View renameLayout;

    @NonNull
    public final ViewPager2 viewPager;

    private AudioSelectBinding(@NonNull View rootView, @NonNull View closeButton, @NonNull View infoButton, @NonNull View moreButton, @NonNull InnerRoundedConstraintLayout moreLayout, @NonNull RecyclerView recyclerView, @NonNull View renameLayout, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.infoButton = infoButton;
        this.moreButton = moreButton;
        this.moreLayout = moreLayout;
        this.recyclerView = recyclerView;
        this.renameLayout = renameLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AudioSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AudioSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false still takes layout parameters from parent but leaves adding
        // the view to the next lines. That way the inflated root, not parent, is what gets bound.
        View root = inflater.inflate(R.layout.audio_select, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must not be null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        // Binding on root limits the lookups to the freshly inflated layout.
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static AudioSelectBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.audio_select, parent);
        // The lookups now search all of parent's descendants, not only the views just inflated.
        return bind(parent);
    }

    @NonNull
    public static AudioSelectBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still holding that view's id. A
        // complete set returns from inside the block, so the lines after it run only on a miss.
        // For example, with closeButton found but infoButton absent, id is R.id.infoButton when
        // the break happens.
        missingId: {
            id = R.id.closeButton;
            View closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.infoButton;
            View infoButton = rootView.findViewById(id);
            if (infoButton == null) {
                break missingId;
            }

            id = R.id.more_button;
            View moreButton = rootView.findViewById(id);
            if (moreButton == null) {
                break missingId;
            }

            id = R.id.more_layout;
            InnerRoundedConstraintLayout moreLayout = rootView.findViewById(id);
            if (moreLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.renameLayout;
            View renameLayout = rootView.findViewById(id);
            if (renameLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when all seven lookups found a view.
            return new AudioSelectBinding(rootView, closeButton, infoButton, moreButton, moreLayout, recyclerView, renameLayout, viewPager);
        }
        // Turns the id into its full resource name for the message. Only the first missing id is
        // reported, since the later checks never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
