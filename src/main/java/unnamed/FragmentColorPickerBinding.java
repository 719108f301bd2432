/*
 * Binds the seven views of layout fragment_color_picker: the hue, saturation-value and preview
 * picker widgets with their own types, and four views kept as plain View. The inflate overloads
 * load the layout and pass its root to bind. bind looks the ids up in a fixed order and throws
 * NullPointerException naming the first one not found, so a built binding holds no null field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fendezo.vitacn.R;
import com.quavetia.stuckyi.common.view.colorpicker.HueColorPicker;
import com.quavetia.stuckyi.common.view.colorpicker.PreviewColorPickerLayout;
import com.quavetia.stuckyi.common.view.colorpicker.SatValColorPicker;

/**
 * Views of layout fragment_color_picker, looked up by id; bind fails unless each of them is there.
 */
public final class FragmentColorPickerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Typed as plain View, as are okBtn, pickerDisableView and pickerImageView, so any view class
     * under these ids binds.
     */
    @NonNull
    public final View controlContainer;

    @NonNull
    public final HueColorPicker hueColorPicker;

    @NonNull
    public final View okBtn;

    @NonNull
    public final View pickerDisableView;

    @NonNull
    public final View pickerImageView;

    @NonNull
    public final PreviewColorPickerLayout previewPickerLayout;

    @NonNull
    public final SatValColorPicker satValColorPicker;

    private FragmentColorPickerBinding(@NonNull View rootView, @NonNull View controlContainer, @NonNull HueColorPicker hueColorPicker, @NonNull View okBtn, @NonNull View pickerDisableView, @NonNull View pickerImageView, @NonNull PreviewColorPickerLayout previewPickerLayout, @NonNull SatValColorPicker satValColorPicker) {
        this.rootView = rootView;
        this.controlContainer = controlContainer;
        this.hueColorPicker = hueColorPicker;
        this.okBtn = okBtn;
        this.pickerDisableView = pickerDisableView;
        this.pickerImageView = pickerImageView;
        this.previewPickerLayout = previewPickerLayout;
        this.satValColorPicker = satValColorPicker;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach stays false here so parent only supplies layout params; with attachToParent true
        // the root is added below, and parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_color_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Inflates the layout straight into parent, which then is the root. */
    @NonNull
    public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.fragment_color_picker, parent);
        // bind searches parent's whole subtree, not just the views this call inflated.
        return bind(parent);
    }

    @NonNull
    public static FragmentColorPickerBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the missing view's id.
        // Example: a layout without ok_btn passes control_container and hue_color_picker, then
        // breaks with id equal to R.id.ok_btn.
        missingId: {
            id = R.id.control_container;
            View controlContainer = rootView.findViewById(id);
            if (controlContainer == null) {
                break missingId;
            }

            id = R.id.hue_color_picker;
            // The assignment casts to HueColorPicker, so a view of another class with this id
            // throws ClassCastException rather than breaking out.
            HueColorPicker hueColorPicker = rootView.findViewById(id);
            if (hueColorPicker == null) {
                break missingId;
            }

            id = R.id.ok_btn;
            View okBtn = rootView.findViewById(id);
            if (okBtn == null) {
                break missingId;
            }

            id = R.id.picker_disable_view;
            View pickerDisableView = rootView.findViewById(id);
            if (pickerDisableView == null) {
                break missingId;
            }

            id = R.id.picker_image_view;
            View pickerImageView = rootView.findViewById(id);
            if (pickerImageView == null) {
                break missingId;
            }

            id = R.id.preview_picker_layout;
            PreviewColorPickerLayout previewPickerLayout = rootView.findViewById(id);
            if (previewPickerLayout == null) {
                break missingId;
            }

            id = R.id.sat_val_color_picker;
            SatValColorPicker satValColorPicker = rootView.findViewById(id);
            if (satValColorPicker == null) {
                break missingId;
            }

            // Reached only after all seven lookups returned a view.
            return new FragmentColorPickerBinding(rootView, controlContainer, hueColorPicker, okBtn, pickerDisableView, pickerImageView, previewPickerLayout, satValColorPicker);
        }
        // The message uses the id's full resource name, which Resources looks up from the id held
        // at the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
