/*
 * View binding for the sound submenu layout, exposing only the tooltip view and the root. bind
 * also requires a frame layout child to exist.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.presentation.toast.TooltipView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class SubmenuSoundBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TooltipView tooltip;

    /**
     * Only the root and tooltip are stored; the frame layout and the second root argument are
     * accepted but not kept.
     */
    private SubmenuSoundBinding(ConstraintLayout rootView, FrameLayout frameLayout, ConstraintLayout rootLayout, TooltipView tooltip) {
        this.rootView = rootView;
        this.tooltip = tooltip;
    }

    /**
     * Checks the frame layout first and the tooltip second, reassigning id each time so the
     * exception names the missing view. The root cast happens only after the frame layout is
     * found.
     */
    public static SubmenuSoundBinding bind(View rootView) {
        int id = R.id.frameLayout;
        FrameLayout frameLayout = rootView.findViewById(id);
        if(frameLayout != null) {
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.tooltip;
            TooltipView tooltip = rootView.findViewById(id);
            if(tooltip != null) {
                return new SubmenuSoundBinding(
                        root,
                        frameLayout,
                        root,
                        tooltip
                );
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SubmenuSoundBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflates fragment_submenu_sound without attaching, then attaches by hand, so the flag
        // alone decides attachment.
        View view = inflater.inflate(R.layout.fragment_submenu_sound, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
