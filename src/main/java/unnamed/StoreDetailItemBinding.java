package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout store_detail_item, looked up by id; bind fails unless each of them is there.
 */
public final class StoreDetailItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View firstItem;

    @NonNull
    public final View secondItem;

    private StoreDetailItemBinding(@NonNull View rootView, @NonNull View firstItem, @NonNull View secondItem) {
        this.rootView = rootView;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StoreDetailItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.store_detail_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static StoreDetailItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.store_detail_item, parent);
        return bind(parent);
    }

    @NonNull
    public static StoreDetailItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.firstItem;
            View firstItem = rootView.findViewById(id);
            if (firstItem == null) {
                break missingId;
            }

            id = R.id.secondItem;
            View secondItem = rootView.findViewById(id);
            if (secondItem == null) {
                break missingId;
            }

            return new StoreDetailItemBinding(rootView, firstItem, secondItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
