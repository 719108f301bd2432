package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout;

/**
 * Views of layout editor, looked up by id; bind fails unless each of them is there.
 */
public final class EditorBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View controlArea;

    @NonNull
    public final ItemFavoriteView favoriteView;

    @NonNull
    public final DecorationLayout layoutDeco;

    @NonNull
    public final View stickerFrameLayout;

    private EditorBinding(@NonNull View rootView, @NonNull View controlArea, @NonNull ItemFavoriteView favoriteView, @NonNull DecorationLayout layoutDeco, @NonNull View stickerFrameLayout) {
        this.rootView = rootView;
        this.controlArea = controlArea;
        this.favoriteView = favoriteView;
        this.layoutDeco = layoutDeco;
        this.stickerFrameLayout = stickerFrameLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.editor, parent);
        return bind(parent);
    }

    @NonNull
    public static EditorBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.control_area;
            View controlArea = rootView.findViewById(id);
            if (controlArea == null) {
                break missingId;
            }

            id = R.id.favoriteView;
            ItemFavoriteView favoriteView = rootView.findViewById(id);
            if (favoriteView == null) {
                break missingId;
            }

            id = R.id.layout_deco;
            DecorationLayout layoutDeco = rootView.findViewById(id);
            if (layoutDeco == null) {
                break missingId;
            }

            id = R.id.stickerFrameLayout;
            View stickerFrameLayout = rootView.findViewById(id);
            if (stickerFrameLayout == null) {
                break missingId;
            }

            return new EditorBinding(rootView, controlArea, favoriteView, layoutDeco, stickerFrameLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
