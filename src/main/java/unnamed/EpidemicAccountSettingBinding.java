/*
 * Binds the views of the fragment_epidemic_account_setting layout to typed fields. inflate()
 * builds the layout, optionally adds it to the parent, and passes it to bind(). bind() looks up
 * each required view by ID in a fixed order and throws on the first one it cannot find. Nine views
 * are looked up, but only seven plus the root are kept as fields; the cutout view and the title
 * are checked for presence and then dropped.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class EpidemicAccountSettingBinding implements ViewBinding {
    public final ImageView closeButton;

    public final RoundedConstraintLayout exportLayout;

    public final TextView exportText;

    public final FrameLayout inputFragmentArea;

    public final RecyclerView list;

    public final ConstraintLayout loadingLayout;

    public final ImageView loadingView;

    private final ConstraintLayout rootLayout;

    /**
     * Takes cutoutView and title only so bind() can pass every looked-up view; neither is stored.
     */
    private EpidemicAccountSettingBinding(ConstraintLayout rootLayout, ImageView closeButton,
                                          CutoutView cutoutView, RoundedConstraintLayout exportLayout,
                                          TextView exportText, FrameLayout inputFragmentArea,
                                          RecyclerView list, ConstraintLayout loadingLayout,
                                          ImageView loadingView, TextView title) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.exportLayout = exportLayout;
        this.exportText = exportText;
        this.inputFragmentArea = inputFragmentArea;
        this.list = list;
        this.loadingLayout = loadingLayout;
        this.loadingView = loadingView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static EpidemicAccountSettingBinding inflate(LayoutInflater inflater,
                                                        ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view itself. So when
        // attachToParent is true, parent must not be null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_epidemic_account_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind() runs on the root whether or not it was attached, so a missing view still throws
        // after the root has already been added to parent.
        return bind(root);
    }

    public static EpidemicAccountSettingBinding bind(View rootView) {
        // Holds the ID of the lookup in progress. After a break it still names the view that was
        // missing, which the code after the block reports.
        int id;
        missingId:
        {
            id = R.id.close;
            ImageView closeButton = rootView.findViewById(R.id.close);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.cutout_view;
            CutoutView cutoutView = rootView.findViewById(R.id.cutout_view);
            if (cutoutView == null) {
                break missingId;
            }

            id = R.id.export;
            RoundedConstraintLayout exportLayout = rootView.findViewById(R.id.export);
            if (exportLayout == null) {
                break missingId;
            }

            id = R.id.export_text;
            TextView exportText = rootView.findViewById(R.id.export_text);
            if (exportText == null) {
                break missingId;
            }

            id = R.id.input_fragment_area;
            FrameLayout inputFragmentArea = rootView.findViewById(R.id.input_fragment_area);
            if (inputFragmentArea == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = rootView.findViewById(R.id.list);
            if (list == null) {
                break missingId;
            }

            id = R.id.loading_layout;
            ConstraintLayout loadingLayout = rootView.findViewById(R.id.loading_layout);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.loading_view;
            ImageView loadingView = rootView.findViewById(R.id.loading_view);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
            // ClassCastException here, after all nine lookups have succeeded.
            return new EpidemicAccountSettingBinding((ConstraintLayout) rootView, closeButton, cutoutView, exportLayout,
                    exportText, inputFragmentArea, list, loadingLayout, loadingView, title);
        }
        // getResourceName returns the full name, such as package:id/export when the export view is
        // missing, and throws Resources.NotFoundException if the ID is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
