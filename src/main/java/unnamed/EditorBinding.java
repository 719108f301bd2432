/*
 * Gives typed access to the views of the editor layout: inflate creates the view tree from
 * R.layout.editor, bind walks it once with findViewById, and the private constructor stores every
 * found view in a public final field. Every inflate path ends in bind, so a binding never exists
 * with a null field, and if any lookup fails, bind throws instead of returning. getRoot hands back
 * the view that bind was given, which is the layout's top view or, for the two-argument inflate,
 * the parent. Callers read views through the fields rather than searching the tree again.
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
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.BackPressedEditText;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.common.view.colorpicker.HorizontalColorPicker;
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout;

/**
 * Views of layout editor, looked up by id; bind fails unless each of them is there.
 */
public final class EditorBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, as the ViewBinding interface requires; it may
     * be the parent rather than the inflated layout's own top view.
     */
    @NonNull
    private final View rootView;

    /**
     * Declared as plain View, so callers get no subtype-specific methods; the same holds for every
     * field typed View below.
     */
    @NonNull
    public final View adjustLayoutFragment;

    @NonNull
    public final AllApplyView applyAllView;

    @NonNull
    public final View applyToAllLayout;

    @NonNull
    public final HorizontalColorPicker colorPicker;

    @NonNull
    public final View colorPickerLayout;

    @NonNull
    public final View controlArea;

    @NonNull
    public final View decorationView;

    @NonNull
    public final RoundedConstraintLayout deleteLayout;

    @NonNull
    public final BackPressedEditText editText;

    @NonNull
    public final RoundedConstraintLayout editTextLayout;

    @NonNull
    public final View favoriteBannerLayout;

    @NonNull
    public final ItemFavoriteView favoriteView;

    @NonNull
    public final View filterSliderLayout;

    @NonNull
    public final TextBubbleSeekBar filterStrengthSlider;

    @NonNull
    public final View giphyFrameLayout;

    @NonNull
    public final View itemLayout;

    @NonNull
    public final View keyboardButton;

    @NonNull
    public final View keyboardLayout;

    @NonNull
    public final DecorationLayout layoutDeco;

    @NonNull
    public final RecyclerView menuItemList;

    @NonNull
    public final ViewPager2 menuItemViewPager;

    @NonNull
    public final View selectCancelBtn;

    @NonNull
    public final View selectOKBtn;

    @NonNull
    public final View stickerFrameLayout;

    @NonNull
    public final View stickerStrengthSliderLayout;

    @NonNull
    public final View storeLayout;

    @NonNull
    public final View textEditLayout;

    @NonNull
    public final RoundedConstraintLayout textSubmitLayout;

    /**
     * Private, so the only caller is bind after every lookup has succeeded; the argument order
     * must match the call in bind exactly, and since many parameters share the type View, a
     * swapped pair would still compile and put views into the wrong fields.
     */
    private EditorBinding(@NonNull View rootView, @NonNull View adjustLayoutFragment, @NonNull AllApplyView applyAllView, @NonNull View applyToAllLayout, @NonNull HorizontalColorPicker colorPicker, @NonNull View colorPickerLayout, @NonNull View controlArea, @NonNull View decorationView, @NonNull RoundedConstraintLayout deleteLayout, @NonNull BackPressedEditText editText, @NonNull RoundedConstraintLayout editTextLayout, @NonNull View favoriteBannerLayout, @NonNull ItemFavoriteView favoriteView, @NonNull View filterSliderLayout, @NonNull TextBubbleSeekBar filterStrengthSlider, @NonNull View giphyFrameLayout, @NonNull View itemLayout, @NonNull View keyboardButton, @NonNull View keyboardLayout, @NonNull DecorationLayout layoutDeco, @NonNull RecyclerView menuItemList, @NonNull ViewPager2 menuItemViewPager, @NonNull View selectCancelBtn, @NonNull View selectOKBtn, @NonNull View stickerFrameLayout, @NonNull View stickerStrengthSliderLayout, @NonNull View storeLayout, @NonNull View textEditLayout, @NonNull RoundedConstraintLayout textSubmitLayout) {
        this.rootView = rootView;
        this.adjustLayoutFragment = adjustLayoutFragment;
        this.applyAllView = applyAllView;
        this.applyToAllLayout = applyToAllLayout;
        this.colorPicker = colorPicker;
        this.colorPickerLayout = colorPickerLayout;
        this.controlArea = controlArea;
        this.decorationView = decorationView;
        this.deleteLayout = deleteLayout;
        this.editText = editText;
        this.editTextLayout = editTextLayout;
        this.favoriteBannerLayout = favoriteBannerLayout;
        this.favoriteView = favoriteView;
        this.filterSliderLayout = filterSliderLayout;
        this.filterStrengthSlider = filterStrengthSlider;
        this.giphyFrameLayout = giphyFrameLayout;
        this.itemLayout = itemLayout;
        this.keyboardButton = keyboardButton;
        this.keyboardLayout = keyboardLayout;
        this.layoutDeco = layoutDeco;
        this.menuItemList = menuItemList;
        this.menuItemViewPager = menuItemViewPager;
        this.selectCancelBtn = selectCancelBtn;
        this.selectOKBtn = selectOKBtn;
        this.stickerFrameLayout = stickerFrameLayout;
        this.stickerStrengthSliderLayout = stickerStrengthSliderLayout;
        this.storeLayout = storeLayout;
        this.textEditLayout = textEditLayout;
        this.textSubmitLayout = textSubmitLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the top view gets no layout params from a container and stays
     * detached until the caller adds it.
     */
    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, because parent.addView is then called on it;
     * with false, parent only supplies layout params and may be null.
     */
    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the inflated layout itself; attaching through
        // inflate would return parent instead, and bind would then take the parent as root.
        View root = inflater.inflate(R.layout.editor, parent, false);
        if (attachToParent) {
            // addView appends root as the last child of parent, keeping the layout params that
            // inflate produced from parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null parent and no attach flag, LayoutInflater attaches the inflated views to
        // parent and returns parent, so the result is not needed.
        inflater.inflate(R.layout.editor, parent);
        // Binding from parent makes getRoot return parent, and findViewById then searches every
        // child of parent, including views that were there before inflation; if one of them shares
        // an id with the layout, whichever comes first in the search is bound.
        return bind(parent);
    }

    /**
     * Reads all 28 views from a tree that is already inflated; rootView itself is checked too,
     * since findViewById matches the view it is called on as well as its descendants.
     */
    @NonNull
    public static EditorBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, when a lookup fails, it still holds the id that was
        // missing; it is declared outside the block because the code after the block reads it.
        int id;
        // Every null check leaves this labeled block with break, skipping the constructor call;
        // falling out of the block therefore always means a view was missing.
        missingId: {
            id = R.id.adjust_layout_fragment;
            View adjustLayoutFragment = rootView.findViewById(id);
            if (adjustLayoutFragment == null) {
                // Checks run in field order and stop at the first failure, so if both colorPicker
                // and editText were absent, only colorPicker's id would be reported.
                break missingId;
            }

            id = R.id.applyAllView;
            // The cast to AllApplyView happens on assignment: a view that exists under this id but
            // has another class throws ClassCastException here instead of taking the missing-view
            // path.
            AllApplyView applyAllView = rootView.findViewById(id);
            if (applyAllView == null) {
                break missingId;
            }

            id = R.id.apply_to_all_layout;
            View applyToAllLayout = rootView.findViewById(id);
            if (applyToAllLayout == null) {
                break missingId;
            }

            id = R.id.colorPicker;
            HorizontalColorPicker colorPicker = rootView.findViewById(id);
            if (colorPicker == null) {
                break missingId;
            }

            id = R.id.colorPickerLayout;
            View colorPickerLayout = rootView.findViewById(id);
            if (colorPickerLayout == null) {
                break missingId;
            }

            id = R.id.control_area;
            View controlArea = rootView.findViewById(id);
            if (controlArea == null) {
                break missingId;
            }

            id = R.id.decoration_view;
            View decorationView = rootView.findViewById(id);
            if (decorationView == null) {
                break missingId;
            }

            id = R.id.deleteLayout;
            RoundedConstraintLayout deleteLayout = rootView.findViewById(id);
            if (deleteLayout == null) {
                break missingId;
            }

            id = R.id.edit_text;
            BackPressedEditText editText = rootView.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.editTextLayout;
            RoundedConstraintLayout editTextLayout = rootView.findViewById(id);
            if (editTextLayout == null) {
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

            id = R.id.filterSliderLayout;
            View filterSliderLayout = rootView.findViewById(id);
            if (filterSliderLayout == null) {
                break missingId;
            }

            id = R.id.filter_strength_slider;
            TextBubbleSeekBar filterStrengthSlider = rootView.findViewById(id);
            if (filterStrengthSlider == null) {
                break missingId;
            }

            id = R.id.giphyFrameLayout;
            View giphyFrameLayout = rootView.findViewById(id);
            if (giphyFrameLayout == null) {
                break missingId;
            }

            id = R.id.item_layout;
            View itemLayout = rootView.findViewById(id);
            if (itemLayout == null) {
                break missingId;
            }

            id = R.id.keyboard_button;
            View keyboardButton = rootView.findViewById(id);
            if (keyboardButton == null) {
                break missingId;
            }

            id = R.id.keyboardLayout;
            View keyboardLayout = rootView.findViewById(id);
            if (keyboardLayout == null) {
                break missingId;
            }

            id = R.id.layout_deco;
            DecorationLayout layoutDeco = rootView.findViewById(id);
            if (layoutDeco == null) {
                break missingId;
            }

            id = R.id.menuItemList;
            RecyclerView menuItemList = rootView.findViewById(id);
            if (menuItemList == null) {
                break missingId;
            }

            id = R.id.menuItemViewPager;
            ViewPager2 menuItemViewPager = rootView.findViewById(id);
            if (menuItemViewPager == null) {
                break missingId;
            }

            id = R.id.selectCancelBtn;
            View selectCancelBtn = rootView.findViewById(id);
            if (selectCancelBtn == null) {
                break missingId;
            }

            id = R.id.selectOKBtn;
            View selectOKBtn = rootView.findViewById(id);
            if (selectOKBtn == null) {
                break missingId;
            }

            id = R.id.stickerFrameLayout;
            View stickerFrameLayout = rootView.findViewById(id);
            if (stickerFrameLayout == null) {
                break missingId;
            }

            id = R.id.stickerStrengthSliderLayout;
            View stickerStrengthSliderLayout = rootView.findViewById(id);
            if (stickerStrengthSliderLayout == null) {
                break missingId;
            }

            id = R.id.storeLayout;
            View storeLayout = rootView.findViewById(id);
            if (storeLayout == null) {
                break missingId;
            }

            id = R.id.text_edit_layout;
            View textEditLayout = rootView.findViewById(id);
            if (textEditLayout == null) {
                break missingId;
            }

            id = R.id.textSubmitLayout;
            RoundedConstraintLayout textSubmitLayout = rootView.findViewById(id);
            if (textSubmitLayout == null) {
                break missingId;
            }

            // Reached only when all 28 lookups found a view, which is what lets each field carry
            // @NonNull.
            return new EditorBinding(rootView, adjustLayoutFragment, applyAllView, applyToAllLayout, colorPicker, colorPickerLayout, controlArea, decorationView, deleteLayout, editText, editTextLayout, favoriteBannerLayout, favoriteView, filterSliderLayout, filterStrengthSlider, giphyFrameLayout, itemLayout, keyboardButton, keyboardLayout, layoutDeco, menuItemList, menuItemViewPager, selectCancelBtn, selectOKBtn, stickerFrameLayout, stickerStrengthSliderLayout, storeLayout, textEditLayout, textSubmitLayout);
        }
        // getResourceName gives the full name in package:type/entry form, for example one ending
        // in id/colorPicker, which is easier to trace than the raw int.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException with the resource name appended; the binding is never
        // built, so callers get either a complete binding or this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
