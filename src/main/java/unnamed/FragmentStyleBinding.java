/*
 * Binds the views of layout fragment_style to final fields: twelve required views and two optional
 * ones, debugInflater and txTotalTime. Two inflate overloads load the layout and hand its root to
 * bind. bind throws NullPointerException naming the first required id it cannot find, but leaves
 * an optional field null when its view is absent, so callers must null-check those two.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.quavetia.stuckyi.common.view.TitleBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;

/**
 * Views of layout fragment_style, looked up by id; bind fails unless each required one is there.
 */
public final class FragmentStyleBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TitleBar titleBar;

    @NonNull
    public final RecyclerView categoryList;

    @NonNull
    public final FrameLayout listLayout;

    @NonNull
    public final RecyclerView styleList;

    @NonNull
    public final LinearLayout dummyLayout;

    @NonNull
    public final TextView noContentsTv;

    @NonNull
    public final FrameLayout noneLayout;

    @NonNull
    public final ImageView noneIv;

    @NonNull
    public final ImageView playIv;

    @NonNull
    public final TextView txCurTime;

    @NonNull
    public final SeekBar seekBar;

    /**
     * May be null: bind stores whatever findViewById returns for debug_inflater without checking
     * it.
     */
    @Nullable
    public final View debugInflater;

    @NonNull
    public final View baseBlockingView;

    /**
     * May be null, like debugInflater, because bind does not require tx_total_time.
     */
    @Nullable
    public final TextView txTotalTime;

    private FragmentStyleBinding(@NonNull View rootView, @NonNull TitleBar titleBar, @NonNull RecyclerView categoryList, @NonNull FrameLayout listLayout, @NonNull RecyclerView styleList, @NonNull LinearLayout dummyLayout, @NonNull TextView noContentsTv, @NonNull FrameLayout noneLayout, @NonNull ImageView noneIv, @NonNull ImageView playIv, @NonNull TextView txCurTime, @NonNull SeekBar seekBar, @Nullable View debugInflater, @NonNull View baseBlockingView, @Nullable TextView txTotalTime) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.categoryList = categoryList;
        this.listLayout = listLayout;
        this.styleList = styleList;
        this.dummyLayout = dummyLayout;
        this.noContentsTv = noContentsTv;
        this.noneLayout = noneLayout;
        this.noneIv = noneIv;
        this.playIv = playIv;
        this.txCurTime = txCurTime;
        this.seekBar = seekBar;
        this.debugInflater = debugInflater;
        this.baseBlockingView = baseBlockingView;
        this.txTotalTime = txTotalTime;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStyleBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the root gets no layout params generated from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStyleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so parent only supplies layout params; with attachToParent true the
        // root is added below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_style, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStyleBinding bind(@NonNull View rootView) {
        int id;
        // Each required lookup breaks out of this block on null with id set to its id. The
        // optional lookups also assign id but never break, so the message can only name a required
        // view.
        missingId: {
            id = R.id.title_bar;
            // The assignment casts to TitleBar, so a view of another class under title_bar throws
            // ClassCastException instead of breaking.
            TitleBar titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.category_list;
            RecyclerView categoryList = rootView.findViewById(id);
            if (categoryList == null) {
                break missingId;
            }

            id = R.id.list_layout;
            FrameLayout listLayout = rootView.findViewById(id);
            if (listLayout == null) {
                break missingId;
            }

            id = R.id.style_list;
            RecyclerView styleList = rootView.findViewById(id);
            if (styleList == null) {
                break missingId;
            }

            id = R.id.dummy_layout;
            LinearLayout dummyLayout = rootView.findViewById(id);
            if (dummyLayout == null) {
                break missingId;
            }

            id = R.id.no_contents_tv;
            TextView noContentsTv = rootView.findViewById(id);
            if (noContentsTv == null) {
                break missingId;
            }

            id = R.id.none_layout;
            FrameLayout noneLayout = rootView.findViewById(id);
            if (noneLayout == null) {
                break missingId;
            }

            id = R.id.none_iv;
            ImageView noneIv = rootView.findViewById(id);
            if (noneIv == null) {
                break missingId;
            }

            id = R.id.play_iv;
            ImageView playIv = rootView.findViewById(id);
            if (playIv == null) {
                break missingId;
            }

            id = R.id.tx_cur_time;
            TextView txCurTime = rootView.findViewById(id);
            if (txCurTime == null) {
                break missingId;
            }

            id = R.id.seek_bar;
            SeekBar seekBar = rootView.findViewById(id);
            if (seekBar == null) {
                break missingId;
            }

            // Optional: there is no null check, so a layout without debug_inflater still binds,
            // and id is overwritten before any later break uses it.
            id = R.id.debug_inflater;
            View debugInflater = rootView.findViewById(id);

            id = R.id.base_blocking_view;
            // Example: if base_blocking_view is missing, the break leaves id at
            // R.id.base_blocking_view, not at the debug_inflater id set just above.
            View baseBlockingView = rootView.findViewById(id);
            if (baseBlockingView == null) {
                break missingId;
            }

            id = R.id.tx_total_time;
            // Optional like debugInflater; after this, id is no longer read.
            TextView txTotalTime = rootView.findViewById(id);

            // Reached when all twelve required views are found, whether or not the two optional
            // ones were.
            return new FragmentStyleBinding(rootView, titleBar, categoryList, listLayout, styleList, dummyLayout, noContentsTv, noneLayout, noneIv, playIv, txCurTime, seekBar, debugInflater, baseBlockingView, txTotalTime);
        }
        // Resource name of the required id that failed, for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
