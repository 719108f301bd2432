/*
 * Binds the views of the vh_pack_bridge_favorite layout to typed fields. inflate builds the tree
 * from that layout and passes its root to bind. bind looks up ten child views by ID in a fixed
 * order and throws naming the first one that is missing. Only when all ten are found is the
 * private constructor called, so every public field of a returned binding is non-null. getRoot
 * returns the bound view itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class VhPackBridgeFavoriteBinding implements ViewBinding {
    /**
     * Several field names differ from the IDs they come from. downloadLayout is found by
     * R.id.layout_download, durationBackground by R.id.durationBg and selectorLayout by
     * R.id.selector_layout.
     */
    public final RoundedConstraintLayout baseLayout;
    public final RoundedConstraintLayout durationBackground;
    public final TextView durationText;
    public final ImageView favoriteIcon;
    public final RoundedConstraintLayout downloadLayout;
    public final RoundedConstraintLayout loadingLayout;
    public final ImageView loadingView;
    /**
     * This is the view passed to bind, cast to ConstraintLayout, and it is the object getRoot
     * returns.
     */
    private final ConstraintLayout rootView;
    public final RoundedConstraintLayout selectorLayout;
    public final ImageView thumbnailView;

    /**
     * The constructor is called only from bind, after each argument has been checked for null.
     */
    private VhPackBridgeFavoriteBinding(ConstraintLayout rootView, RoundedConstraintLayout baseLayout, ViewStub contentsStub, RoundedConstraintLayout durationBackground, TextView durationText, ImageView favoriteIcon, RoundedConstraintLayout downloadLayout, RoundedConstraintLayout loadingLayout, ImageView loadingView, ConstraintLayout rootLayout, RoundedConstraintLayout selectorLayout, ImageView thumbnailView) {
        this.rootView = rootView;
        this.baseLayout = baseLayout;
        this.durationBackground = durationBackground;
        this.durationText = durationText;
        this.favoriteIcon = favoriteIcon;
        this.downloadLayout = downloadLayout;
        this.loadingLayout = loadingLayout;
        this.loadingView = loadingView;
        this.selectorLayout = selectorLayout;
        this.thumbnailView = thumbnailView;
    }

    public static VhPackBridgeFavoriteBinding bind(View view) {
        // i always holds the ID being looked up, so the exception names the first missing view.
        // For example, if only the thumbnail is absent, nine lookups pass, i becomes
        // R.id.thumbnailView and the message ends with that resource name.
        int i = R.id.baseLayout;
        RoundedConstraintLayout baseLayout = (RoundedConstraintLayout) view.findViewById(R.id.baseLayout);
        if (baseLayout != null) {
            i = R.id.contents_id_stub;
            // The ViewStub must still be in the tree when bind runs. A ViewStub removes itself
            // from its parent when inflated, so a tree whose stub was already inflated fails here
            // unless another view carries the same ID.
            ViewStub contentsStub = (ViewStub) view.findViewById(R.id.contents_id_stub);
            if (contentsStub != null) {
                i = R.id.durationBg;
                // Each cast assumes the layout gives this ID this view type; a view of another
                // type throws ClassCastException instead of reaching the null path.
                RoundedConstraintLayout durationBackground = (RoundedConstraintLayout) view.findViewById(R.id.durationBg);
                if (durationBackground != null) {
                    i = R.id.durationText;
                    TextView durationText = (TextView) view.findViewById(R.id.durationText);
                    if (durationText != null) {
                        i = R.id.favoriteIcon;
                        ImageView favoriteIcon = (ImageView) view.findViewById(R.id.favoriteIcon);
                        if (favoriteIcon != null) {
                            i = R.id.layout_download;
                            RoundedConstraintLayout downloadLayout = (RoundedConstraintLayout) view.findViewById(R.id.layout_download);
                            if (downloadLayout != null) {
                                i = R.id.loadingLayout;
                                RoundedConstraintLayout loadingLayout = (RoundedConstraintLayout) view.findViewById(R.id.loadingLayout);
                                if (loadingLayout != null) {
                                    i = R.id.loadingView;
                                    ImageView loadingView = (ImageView) view.findViewById(R.id.loadingView);
                                    if (loadingView != null) {
                                        // The root is cast here, before the last two lookups, and
                                        // is passed to the constructor both as the root and as
                                        // rootLayout.
                                        ConstraintLayout rootLayout = (ConstraintLayout) view;
                                        i = R.id.selector_layout;
                                        RoundedConstraintLayout selectorLayout = (RoundedConstraintLayout) view.findViewById(R.id.selector_layout);
                                        if (selectorLayout != null) {
                                            i = R.id.thumbnailView;
                                            ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnailView);
                                            if (thumbnailView != null) {
                                                // All ten lookups succeeded, and the binding's
                                                // fields take their values straight from these
                                                // locals.
                                                return new VhPackBridgeFavoriteBinding(rootLayout, baseLayout, contentsStub, durationBackground, durationText, favoriteIcon, downloadLayout, loadingLayout, loadingView, rootLayout, selectorLayout, thumbnailView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Control falls through to here from whichever nested check failed first. getResourceName
        // turns the numeric ID in i into its name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static VhPackBridgeFavoriteBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated with viewGroup as parent for its layout parameters but not
        // attached. The root is added explicitly only when attachToParent is true, and viewGroup
        // must then be non-null.
        View root = layoutInflater.inflate(R.layout.vh_pack_bridge_favorite, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the same view that bind received.
        return this.rootView;
    }
}
