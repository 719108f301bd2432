/*
 * View binding for the store item page. bind verifies seven ids in order under the root, casts the
 * root to ConstraintLayout, and exposes the category list, close view, item pager and top toast as
 * fields. If a view is missing, it throws a NullPointerException naming the first absent id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class StoreItemPageBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView categoryList;

    /**
     * 닫기 뷰
     */
    public final ConstraintLayout closeView;

    /**
     * 아이템 뷰 페이저
     */
    public final ViewPager2 itemPager;

    public final TextView topToast;

    /**
     * Arguments are positional. categoryContainer, closeView and topLayout are all
     * ConstraintLayouts, so a swapped argument in bind would still compile.
     */
    private StoreItemPageBinding(ConstraintLayout rootView, ConstraintLayout categoryContainer,
            RecyclerView categoryListRv, ConstraintLayout closeView, ViewPager2 favoriteItemListViewPager,
            TextView titleText, ConstraintLayout topLayout, TextView topToast) {
        this.rootView = rootView;
        this.categoryList = categoryListRv;
        this.closeView = closeView;
        this.itemPager = favoriteItemListViewPager;
        this.topToast = topToast;
    }

    /**
     * Lookup order decides the reported id: if both closeView and top_toast are missing, the
     * message names closeView.
     */
    public static StoreItemPageBinding bind(View rootView) {
        int id;
        missingId:
        {
            ConstraintLayout categoryContainer = rootView.findViewById(R.id.categoryContainer);
            if (categoryContainer == null) {
                id = R.id.categoryContainer;
                break missingId;
            }

            RecyclerView categoryListRv = rootView.findViewById(R.id.categoryListRv);
            if (categoryListRv == null) {
                id = R.id.categoryListRv;
                break missingId;
            }

            ConstraintLayout closeView = rootView.findViewById(R.id.closeView);
            if (closeView == null) {
                id = R.id.closeView;
                break missingId;
            }

            ViewPager2 favoriteItemListViewPager = rootView.findViewById(R.id.favoriteItemListViewPager);
            if (favoriteItemListViewPager == null) {
                id = R.id.favoriteItemListViewPager;
                break missingId;
            }

            TextView titleText = rootView.findViewById(R.id.titleText);
            if (titleText == null) {
                id = R.id.titleText;
                break missingId;
            }

            ConstraintLayout topLayout = rootView.findViewById(R.id.topLayout);
            if (topLayout == null) {
                id = R.id.topLayout;
                break missingId;
            }

            TextView topToast = rootView.findViewById(R.id.top_toast);
            if (topToast == null) {
                id = R.id.top_toast;
                break missingId;
            }

            // The cast happens only after every lookup succeeds, so a root of another type fails
            // here with a ClassCastException.
            return new StoreItemPageBinding((ConstraintLayout) rootView, categoryContainer,
                    categoryListRv, closeView, favoriteItemListViewPager, titleText, topLayout,
                    topToast);
        }
        // Converts the id left by the break into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching so that bind receives the page root rather than the parent. The
     * parent only supplies layout params, and attachToParent true with a null parent makes addView
     * throw.
     */
    public static StoreItemPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_store_item_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
