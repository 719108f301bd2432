/*
 * View binding for the favorite project fragment layout. inflate builds the view tree and hands it
 * to bind, which resolves thirty-three child views by id in a fixed order inside one labeled
 * block. The first missing view ends the block and is reported through a NullPointerException
 * naming its resource. When every lookup succeeds, a private constructor exposes the root through
 * getRoot and twenty of the views as public final fields. The binding holds no other state, and
 * nothing in it changes after construction.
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
import androidx.viewpager2.widget.ViewPager2;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.AllApplyView;
import com.quavetia.stuckyi.common.view.BackPressedEditText;
import com.quavetia.stuckyi.common.view.ItemFavoriteView;
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar;
import com.quavetia.stuckyi.common.view.colorpicker.HorizontalColorPicker;
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class FragmentFavoriteProjectBinding implements ViewBinding {
    /**
     * The root of the inflated tree. bind also passes this same object as the rootLayout argument.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public field is final and set once in the constructor, referring to the view bind found
     * under the matching id.
     */
    public final FrameLayout adjustLayoutFragment;

    public final AllApplyView applyAllView;

    public final HorizontalColorPicker colorPicker;

    public final ConstraintLayout colorPickerLayout;

    public final RoundedConstraintLayout deleteLayout;

    public final BackPressedEditText editText;

    public final RoundedConstraintLayout editTextLayout;

    public final ItemFavoriteView favoriteView;

    public final ConstraintLayout filterSliderLayout;

    /**
     * Declared as TextBubbleSeekBar. If the view under filterStrengthSlider has another class, the
     * assignment in bind throws ClassCastException instead of the missing-view error.
     */
    public final TextBubbleSeekBar filterStrengthSlider;

    public final ConstraintLayout itemLayout;

    public final ConstraintLayout keyboardLayout;

    public final DecorationLayout layoutDeco;

    public final RecyclerView menuItemList;

    public final ViewPager2 menuItemViewPager;

    public final ImageView selectCancelBtn;

    /**
     * Filled from the resource id selectOKBtn, whose capital K differs from this field's name.
     */
    public final ImageView selectOkBtn;

    public final ConstraintLayout stickerStrengthSliderLayout;

    public final ConstraintLayout storeLayout;

    public final RoundedConstraintLayout textSubmitLayout;

    /**
     * Thirty-five positional parameters that the single call in bind must match in order. The
     * first and fourth both receive the root layout.
     */
    private FragmentFavoriteProjectBinding(ConstraintLayout rootView,
                                          FrameLayout adjustLayoutFragment,
                                          AllApplyView applyAllView,
                                          ConstraintLayout rootLayout,
                                          View centerView,
                                          HorizontalColorPicker colorPicker,
                                          View colorPickerBg,
                                          ConstraintLayout colorPickerLayout,
                                          RoundedConstraintLayout deleteLayout,
                                          View divider,
                                          BackPressedEditText editText,
                                          RoundedConstraintLayout editTextLayout,
                                          ItemFavoriteView favoriteView,
                                          ConstraintLayout filterSliderLayout,
                                          TextBubbleSeekBar filterStrengthSlider,
                                          ImageView gradationImage,
                                          ConstraintLayout itemLayout,
                                          ConstraintLayout keyboardLayout,
                                          DecorationLayout layoutDeco,
                                          ImageView loadingView,
                                          RecyclerView menuItemList,
                                          ViewPager2 menuItemViewPager,
                                          ImageView selectCancelBtn,
                                          ImageView selectOkBtn,
                                          RoundedConstraintLayout sliderThumbnailContainer,
                                          ImageView sliderTypeImg1,
                                          ImageView sliderTypeImg2,
                                          TextBubbleSeekBar stickerStrengthSlider,
                                          ConstraintLayout stickerStrengthSliderLayout,
                                          ImageView storeIcon,
                                          ConstraintLayout storeLayout,
                                          RoundedConstraintLayout textSubmitLayout,
                                          ImageView textSubmitView,
                                          TextView titleText,
                                          ConstraintLayout topLayout) {
        this.rootView = rootView;
        this.adjustLayoutFragment = adjustLayoutFragment;
        this.applyAllView = applyAllView;
        this.colorPicker = colorPicker;
        this.colorPickerLayout = colorPickerLayout;
        this.deleteLayout = deleteLayout;
        this.editText = editText;
        this.editTextLayout = editTextLayout;
        this.favoriteView = favoriteView;
        this.filterSliderLayout = filterSliderLayout;
        this.filterStrengthSlider = filterStrengthSlider;
        this.itemLayout = itemLayout;
        this.keyboardLayout = keyboardLayout;
        this.layoutDeco = layoutDeco;
        this.menuItemList = menuItemList;
        this.menuItemViewPager = menuItemViewPager;
        this.selectCancelBtn = selectCancelBtn;
        this.selectOkBtn = selectOkBtn;
        this.stickerStrengthSliderLayout = stickerStrengthSliderLayout;
        this.storeLayout = storeLayout;
        this.textSubmitLayout = textSubmitLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentFavoriteProjectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // As in the other bindings, the parent only supplies layout parameters here. It is
        // attached explicitly afterward and must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_favorite_project, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public static FragmentFavoriteProjectBinding bind(View rootView) {
        // Tracks the id being looked up, so the code after the labeled block knows which view was
        // missing.
        int id;
        missingId:
        {
            id = R.id.adjust_layout_fragment;
            FrameLayout adjustLayoutFragment = rootView.findViewById(id);
            if (adjustLayoutFragment == null) {
                break missingId;
            }

            id = R.id.applyAllView;
            AllApplyView applyAllView = rootView.findViewById(id);
            if (applyAllView == null) {
                break missingId;
            }

            // The root is cast here, after two lookups have already succeeded. A root that is not
            // a ConstraintLayout fails with ClassCastException, not with the missing-view message.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            // Looked up as a plain View, so any view class under this id passes; only its absence
            // fails bind.
            id = R.id.centerView;
            View centerView = rootView.findViewById(id);
            if (centerView == null) {
                break missingId;
            }

            id = R.id.colorPicker;
            HorizontalColorPicker colorPicker = rootView.findViewById(id);
            if (colorPicker == null) {
                break missingId;
            }

            // Like centerView, this is a plain View, so only the presence of the id is checked.
            id = R.id.colorPickerBg;
            View colorPickerBg = rootView.findViewById(id);
            if (colorPickerBg == null) {
                break missingId;
            }

            id = R.id.colorPickerLayout;
            ConstraintLayout colorPickerLayout = rootView.findViewById(id);
            if (colorPickerLayout == null) {
                break missingId;
            }

            id = R.id.deleteLayout;
            RoundedConstraintLayout deleteLayout = rootView.findViewById(id);
            if (deleteLayout == null) {
                break missingId;
            }

            // Another plain View lookup: the layout may use any widget for divider as long as the
            // id exists.
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.editText;
            BackPressedEditText editText = rootView.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.editTextLayout;
            RoundedConstraintLayout editTextLayout = rootView.findViewById(id);
            if (editTextLayout == null) {
                break missingId;
            }

            // A custom view class, so the layout entry must be an ItemFavoriteView or a subclass
            // of it.
            id = R.id.favoriteView;
            ItemFavoriteView favoriteView = rootView.findViewById(id);
            if (favoriteView == null) {
                break missingId;
            }

            id = R.id.filterSliderLayout;
            ConstraintLayout filterSliderLayout = rootView.findViewById(id);
            if (filterSliderLayout == null) {
                break missingId;
            }

            id = R.id.filterStrengthSlider;
            TextBubbleSeekBar filterStrengthSlider = rootView.findViewById(id);
            if (filterStrengthSlider == null) {
                break missingId;
            }

            // Required like every other lookup: a layout lacking gradationImage makes bind throw
            // even if all later ids exist.
            id = R.id.gradationImage;
            ImageView gradationImage = rootView.findViewById(id);
            if (gradationImage == null) {
                break missingId;
            }

            id = R.id.itemLayout;
            ConstraintLayout itemLayout = rootView.findViewById(id);
            if (itemLayout == null) {
                break missingId;
            }

            id = R.id.keyboardLayout;
            ConstraintLayout keyboardLayout = rootView.findViewById(id);
            if (keyboardLayout == null) {
                break missingId;
            }

            id = R.id.layoutDeco;
            DecorationLayout layoutDeco = rootView.findViewById(id);
            if (layoutDeco == null) {
                break missingId;
            }

            // The checks run strictly in sequence. If loadingView and topLayout were both absent,
            // only loadingView would appear in the message.
            id = R.id.loadingView;
            ImageView loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.menuItemList;
            RecyclerView menuItemList = rootView.findViewById(id);
            if (menuItemList == null) {
                break missingId;
            }

            // Must be the androidx ViewPager2 widget itself or a subclass; a plain ViewPager under
            // this id would fail the cast.
            id = R.id.menuItemViewPager;
            ViewPager2 menuItemViewPager = rootView.findViewById(id);
            if (menuItemViewPager == null) {
                break missingId;
            }

            id = R.id.selectCancelBtn;
            ImageView selectCancelBtn = rootView.findViewById(id);
            if (selectCancelBtn == null) {
                break missingId;
            }

            // The R.id name keeps the capital K. Renaming the field does not change the id, and
            // renaming the id requires changing this line.
            id = R.id.selectOKBtn;
            ImageView selectOkBtn = rootView.findViewById(id);
            if (selectOkBtn == null) {
                break missingId;
            }

            // Resource names mix snake_case, as here, with camelCase elsewhere. R.id names must
            // match the layout exactly, whatever the local variable is called.
            id = R.id.slider_thumbnail_container;
            RoundedConstraintLayout sliderThumbnailContainer = rootView.findViewById(id);
            if (sliderThumbnailContainer == null) {
                break missingId;
            }

            id = R.id.sliderTypeImg1;
            ImageView sliderTypeImg1 = rootView.findViewById(id);
            if (sliderTypeImg1 == null) {
                break missingId;
            }

            id = R.id.sliderTypeImg2;
            ImageView sliderTypeImg2 = rootView.findViewById(id);
            if (sliderTypeImg2 == null) {
                break missingId;
            }

            // Separate from stickerStrengthSliderLayout, which is checked next; both ids must
            // exist for bind to succeed.
            id = R.id.sticker_strength_slider;
            TextBubbleSeekBar stickerStrengthSlider = rootView.findViewById(id);
            if (stickerStrengthSlider == null) {
                break missingId;
            }

            id = R.id.stickerStrengthSliderLayout;
            ConstraintLayout stickerStrengthSliderLayout = rootView.findViewById(id);
            if (stickerStrengthSliderLayout == null) {
                break missingId;
            }

            id = R.id.storeIcon;
            ImageView storeIcon = rootView.findViewById(id);
            if (storeIcon == null) {
                break missingId;
            }

            // Exposed as a field along with storeIcon's neighbors; the store icon itself is only
            // checked for presence here.
            id = R.id.storeLayout;
            ConstraintLayout storeLayout = rootView.findViewById(id);
            if (storeLayout == null) {
                break missingId;
            }

            id = R.id.textSubmitLayout;
            RoundedConstraintLayout textSubmitLayout = rootView.findViewById(id);
            if (textSubmitLayout == null) {
                break missingId;
            }

            id = R.id.textSubmitView;
            ImageView textSubmitView = rootView.findViewById(id);
            if (textSubmitView == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The last lookup. Reaching the return below means all thirty-three ids resolved.
            id = R.id.topLayout;
            ConstraintLayout topLayout = rootView.findViewById(id);
            if (topLayout == null) {
                break missingId;
            }

            // Argument order follows the constructor exactly. Swapping two arguments of the same
            // type, such as the ImageView buttons, would still compile but would wire the wrong
            // views to the fields.
            return new FragmentFavoriteProjectBinding(rootLayout, adjustLayoutFragment, applyAllView, rootLayout, centerView, colorPicker, colorPickerBg, colorPickerLayout, deleteLayout, divider, editText, editTextLayout, favoriteView, filterSliderLayout, filterStrengthSlider, gradationImage, itemLayout, keyboardLayout, layoutDeco, loadingView, menuItemList, menuItemViewPager, selectCancelBtn, selectOkBtn, sliderThumbnailContainer, sliderTypeImg1, sliderTypeImg2, stickerStrengthSlider, stickerStrengthSliderLayout, storeIcon, storeLayout, textSubmitLayout, textSubmitView, titleText, topLayout);
        }
        // If only topLayout were missing, id would still hold R.id.topLayout here, and the message
        // would end with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
