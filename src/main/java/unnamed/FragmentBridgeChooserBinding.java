/*
 * View binding for the bridge chooser fragment layout. inflate creates the layout and hands it to
 * bind, which looks up each required child by ID and fails fast if any is absent. The binding
 * exposes nine child views as public fields, plus the root through getRoot. The cutout view, debug
 * search stub, top guideline and error text are only required to exist; no reference to them is
 * kept.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.component.SwipeViewPager;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentBridgeChooserBinding implements ViewBinding {
    public final ImageView btnClose;

    public final ConstraintLayout errorLayout;

    public final ImageView ivDummy;

    public final LinearLayout llAdContainer;

    public final SwipeViewPager pagerBridgeList;

    public final RecyclerView rcCategoryMenu;

    public final RoundedConstraintLayout retryLayout;

    /**
     * Root returned by getRoot: the same view given to bind, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout topLayout;

    public final TextView topToast;

    /**
     * Private, so instances come only from bind. The second argument and the cutout, stub,
     * guideline and error-text views are accepted but not stored.
     */
    private FragmentBridgeChooserBinding(ConstraintLayout rootView, ConstraintLayout l, ImageView btnClose, CutoutView cutoutView, ViewStub debugSearchStub, ConstraintLayout errorLayout, Guideline guideLineTop, ImageView ivDummy, LinearLayout llAdContainer, SwipeViewPager pagerBridgeList, RecyclerView rcCategoryMenu, RoundedConstraintLayout retryLayout, ConstraintLayout topLayout, TextView topToast, TextView tvError) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.errorLayout = errorLayout;
        this.ivDummy = ivDummy;
        this.llAdContainer = llAdContainer;
        this.pagerBridgeList = pagerBridgeList;
        this.rcCategoryMenu = rcCategoryMenu;
        this.retryLayout = retryLayout;
        this.topLayout = topLayout;
        this.topToast = topToast;
    }

    /**
     * Checks thirteen child IDs in a fixed order. id is updated before each lookup, so when a
     * lookup returns null, id still names the view that was missing.
     */
    public static FragmentBridgeChooserBinding bind(View rootView) {
        // The cast runs before any lookup. A root that is not a ConstraintLayout therefore throws
        // ClassCastException rather than the missing-view error.
        ConstraintLayout root = (ConstraintLayout) rootView;
        int id = R.id.btnClose;
        ImageView btnClose = rootView.findViewById(id);
        if(btnClose != null) {
            id = R.id.cutoutView;
            CutoutView cutoutView = rootView.findViewById(id);
            if(cutoutView != null) {
                id = R.id.debug_search_stub;
                ViewStub debugSearchStub = rootView.findViewById(id);
                if(debugSearchStub != null) {
                    id = R.id.errorLayout;
                    ConstraintLayout errorLayout = rootView.findViewById(id);
                    if(errorLayout != null) {
                        id = R.id.guideLineTop;
                        Guideline guideLineTop = rootView.findViewById(id);
                        if(guideLineTop != null) {
                            id = R.id.iv_dummy;
                            ImageView ivDummy = rootView.findViewById(id);
                            if(ivDummy != null) {
                                id = R.id.ll_ad_container;
                                LinearLayout llAdContainer = rootView.findViewById(id);
                                if(llAdContainer != null) {
                                    id = R.id.pager_bridge_list;
                                    SwipeViewPager pagerBridgeList = rootView.findViewById(id);
                                    if(pagerBridgeList != null) {
                                        id = R.id.rc_category_menu;
                                        RecyclerView rcCategoryMenu = rootView.findViewById(id);
                                        if(rcCategoryMenu != null) {
                                            id = R.id.retryLayout;
                                            RoundedConstraintLayout retryLayout = rootView.findViewById(id);
                                            if(retryLayout != null) {
                                                id = R.id.topLayout;
                                                ConstraintLayout topLayout = rootView.findViewById(id);
                                                if(topLayout != null) {
                                                    id = R.id.top_toast;
                                                    TextView topToast = rootView.findViewById(id);
                                                    if(topToast != null) {
                                                        id = R.id.tv_error;
                                                        TextView tvError = rootView.findViewById(id);
                                                        if(tvError != null) {
                                                            // The root is passed twice: once as rootView and
                                                            // once for the second constructor parameter.
                                                            return new FragmentBridgeChooserBinding(root, root, btnClose, cutoutView,
                                                                    debugSearchStub, errorLayout, guideLineTop, ivDummy,
                                                                    llAdContainer, pagerBridgeList, rcCategoryMenu,
                                                                    retryLayout, topLayout, topToast, tvError);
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
                }
            }
        }

        // Only reached when a lookup returned null. For example, if btnClose is found but
        // cutoutView is not, id holds R.id.cutoutView here, and getResourceName turns it into the
        // name shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentBridgeChooserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the parent can supply layout parameters, then attaches by
        // hand only when attachToParent is true. With that flag set, a null parent would throw at
        // addView.
        View view = inflater.inflate(R.layout.fragment_bridge_chooser, parent, false);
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
