/*
 * Binds the views of layout trim_editor to typed fields so callers reach them without their own
 * lookups. Each inflate overload produces a root view and hands it to bind, which searches nine
 * ids under that root in a fixed order. The first id that finds nothing stops the search and
 * throws, naming that id. A binding is only built once all nine views are found, so every public
 * field is non-null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;

/**
 * Views of layout trim_editor, looked up by id; bind fails unless each of them is there.
 */
public final class TrimEditorBinding implements ViewBinding {
    /**
     * The view the ids were searched under, returned by getRoot.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View adjustLayoutFragment;

    @NonNull
    public final View effectAdjustStub;

    @NonNull
    public final SwitchCompat effectToggle;

    @NonNull
    public final View favoriteBannerLayout;

    @NonNull
    public final ItemFavoriteView favoriteView;

    @NonNull
    public final View fragmentOthers;

    @NonNull
    public final View frameLayout;

    @NonNull
    public final View layerFragmentLayout;

    @NonNull
    public final View tabEffect;

    private TrimEditorBinding(@NonNull View rootView, @NonNull View adjustLayoutFragment, @NonNull View effectAdjustStub, @NonNull SwitchCompat effectToggle, @NonNull View favoriteBannerLayout, @NonNull ItemFavoriteView favoriteView, @NonNull View fragmentOthers, @NonNull View frameLayout, @NonNull View layerFragmentLayout, @NonNull View tabEffect) {
        this.rootView = rootView;
        this.adjustLayoutFragment = adjustLayoutFragment;
        this.effectAdjustStub = effectAdjustStub;
        this.effectToggle = effectToggle;
        this.favoriteBannerLayout = favoriteBannerLayout;
        this.favoriteView = favoriteView;
        this.fragmentOthers = fragmentOthers;
        this.frameLayout = frameLayout;
        this.layerFragmentLayout = layerFragmentLayout;
        this.tabEffect = tabEffect;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TrimEditorBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the layout's own top view becomes the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrimEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false returns the layout's own top view rather than parent, so
        // bind searches only the new views; attaching, when asked, is done by hand after that.
        View root = inflater.inflate(R.layout.trim_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static TrimEditorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a parent this call attaches the layout and returns parent, so bind runs on parent
        // and its lookups also cover parent's other children.
        inflater.inflate(R.layout.trim_editor, parent);
        return bind(parent);
    }

    @NonNull
    public static TrimEditorBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that after a failed lookup the code below the
        // block can name the id that was missing.
        int id;
        // A break leaves this block and falls through to the throw; the block is otherwise left
        // only through the return.
        missingId: {
            id = R.id.adjust_layout_fragment;
            View adjustLayoutFragment = rootView.findViewById(id);
            if (adjustLayoutFragment == null) {
                break missingId;
            }

            id = R.id.effect_adjust_stub;
            View effectAdjustStub = rootView.findViewById(id);
            if (effectAdjustStub == null) {
                break missingId;
            }

            id = R.id.effect_toggle;
            // The generic findViewById casts to the declared type, so a view of another class
            // under this id throws ClassCastException, not the missing-view error.
            SwitchCompat effectToggle = rootView.findViewById(id);
            if (effectToggle == null) {
                break missingId;
            }

            id = R.id.favoriteBannerLayout;
            View favoriteBannerLayout = rootView.findViewById(id);
            if (favoriteBannerLayout == null) {
                break missingId;
            }

            id = R.id.favoriteView;
            ItemFavoriteView favoriteView = rootView.findViewById(id);
            if (favoriteView == null) {
                break missingId;
            }

            id = R.id.fragment_others;
            View fragmentOthers = rootView.findViewById(id);
            if (fragmentOthers == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            View frameLayout = rootView.findViewById(id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.layerFragmentLayout;
            View layerFragmentLayout = rootView.findViewById(id);
            if (layerFragmentLayout == null) {
                break missingId;
            }

            id = R.id.tab_effect;
            View tabEffect = rootView.findViewById(id);
            if (tabEffect == null) {
                break missingId;
            }

            // Reached only when all nine lookups returned a view.
            return new TrimEditorBinding(rootView, adjustLayoutFragment, effectAdjustStub, effectToggle, favoriteBannerLayout, favoriteView, fragmentOthers, frameLayout, layerFragmentLayout, tabEffect);
        }
        // getResourceName gives the full resource name, for example one ending in id/tab_effect
        // when the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
