/*
 * Lets the user choose a text or background color with a hue picker and a saturation/value picker,
 * or by sampling a pixel from a preview bitmap, and then saves that color. Hue changes feed the
 * saturation/value picker, and that picker's color is what the OK button sends to the view model.
 * The check and insert run on the io scheduler, the result comes back on the main thread, and the
 * fragment closes whatever the outcome. The color and editor view models come from the host
 * activity, so their subjects link this fragment with other screens. Rx subscriptions live in one
 * CompositeDisposable from onViewCreated until onDestroyView.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel.ColorAddResult
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.BackPressHandler
import io.reactivex.disposables.CompositeDisposable
import unnamed.EventTracker
import unnamed.FragmentColorPickerBinding
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import javax.inject.Inject

/**
 * 색상 선택 화면
 * 텍스트 또는 배경 색상을 지정합니다.
 */
class ColorPickerFragment : DaggerFragment(), BackPressHandler {

    /**
     * _binding is set only between onCreateView and onDestroyView, and binding throws outside that
     * window, so every callback that reads it has to be disposed in onDestroyView.
     */
    private var _binding: FragmentColorPickerBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var colorPickerViewModel: ColorPickerViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Defaults to TEXT and is replaced from the arguments; it decides which list is added to,
     * which analytics event is logged and what tapping the picker image does.
     */
    private var pickerType: ColorPickerType = ColorPickerType.TEXT

    // region lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        _binding = FragmentColorPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt returns 0 for a missing key, so this is null only when there are no arguments; an
        // ordinal at or past values().size keeps the TEXT default.
        val pickerTypeInt = arguments?.getInt(KEY_PICKER_TYPE)
        if (pickerTypeInt != null && pickerTypeInt < ColorPickerType.values().size) {
            pickerType = ColorPickerType.values()[pickerTypeInt]
        }

        // An absent key also reads as 0, so 0 means no initial color, and a color value of exactly
        // 0 is never applied to the pickers.
        val initialColor = arguments?.getInt(KEY_INITIAL_COLOR)
        if (initialColor != null && initialColor != 0) {
            binding.hueColorPicker.setColor(initialColor)
            binding.satValColorPicker.setColor(initialColor)
        }

        // The height is read from the timeline state once here; a later change to that state does
        // not resize the control area.
        updateControlAreaHeight()

        binding.okBtn.clicks().observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onOkClicked, this::logOkButtonError)
            .addTo(disposables)

        // Hue changes go only to the saturation/value picker, whose color is the one OK saves.
        binding.hueColorPicker.setOnColorChangedListener(object: HueColorPicker.OnColorChangedListener {
            override fun onHueChanged(hue: Float) {
                binding.satValColorPicker.setHue(hue)
            }
        })

        binding.satValColorPicker.setOnColorChangedListener(object: SatValColorPicker.OnColorChangedListener {
            override fun onColorChanged(color: Int) {
                // Each intermediate color is published to subscribers of the shared view model;
                // this fragment does not subscribe to it itself.
                colorPickerViewModel.colorSelectedSubject.onNext(color)
            }
        })

        binding.pickerImageView.clicks().observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onPickerImageClicked, this::logPickerImageError)
            .addTo(disposables)

        // A bitmap pushed into the shared view model opens the sampling preview; a PublishSubject
        // does not replay a bitmap sent before this subscription.
        colorPickerViewModel.previewBitmapSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onPreviewBitmapReady, this::logPreviewError)
            .addTo(disposables)

        // Lets other code set both pickers through the shared view model; onDisplayColorChanged
        // ignores 0.
        colorPickerViewModel.colorSetSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onDisplayColorChanged, this::logColorError)
            .addTo(disposables)
    }

    /**
     * Disposing before nulling the binding keeps pending Rx callbacks from reaching it; clear()
     * leaves the CompositeDisposable usable if the view is created again.
     */
    override fun onDestroyView() {
        disposables.clear()
        _binding = null
        super.onDestroyView()
    }
    // endregion lifecycle

    // region disposable
    private val disposables = CompositeDisposable()
    // endregion disposable

    // region private methods
    private fun onOkClicked(event: Unit) {
        val selectedColor = binding.satValColorPicker.getColor()
        // The list check and insert run on the io scheduler inside the view model, and the result
        // is observed on the main thread because the handlers touch views and fragmentManager.
        val disposable = colorPickerViewModel.addColorCallable(selectedColor, pickerType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onColorAdded(selectedColor, it) },
                { onAddColorError(it) })

        disposable.addTo(disposables)
    }

    /**
     * Every outcome closes the picker: a full list shows a toast through the editor view model, a
     * duplicate is re-published on colorAlreadyExistsSubject, and only a newly added color is
     * logged.
     */
    private fun onColorAdded(color: Int, result: ColorAddResult) {
        if (result == ColorAddResult.MAXIMUM_COUNT_EXCEEDED) {
            mediaViewModel.toastSubject.onNext(ToastDisplay(false, ToastDisplay.DisplayType.TOP,
                    getString(R.string.text_character_toast_02_desc))
            )
        } else if (result == ColorAddResult.ALREADY_EXISTS) {
            colorPickerViewModel.colorAlreadyExistsSubject.onNext(color)
        } else {
            val eventType = if (pickerType == ColorPickerType.TEXT) EventTracker.EventType.TEXT_CHARACTER_COLOR_ADD else EventTracker.EventType.BG_COLOR_ADD
            // Alpha is masked off and six hex digits are kept, e.g. color 0xFF336699 becomes
            // "#336699".
            analyticsExecutor.logEvent(eventType, AnalyticsParam(custom = String.format("#%06X", 0xFFFFFF and color)))
        }

        fragmentManager?.popBackStack()
    }

    private fun onAddColorError(it: Throwable) {
        // A failed add also closes the picker; the error is only printed.
        fragmentManager?.popBackStack()
        it.printStackTrace()
    }

    private fun logOkButtonError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * For TEXT the request goes to view model subscribers; for any other type the current player
     * frame is captured and shown directly, and nothing happens when there is no player host or
     * the capture returns null.
     */
    private fun onPickerImageClicked(event: Unit) {
        if (pickerType == ColorPickerType.TEXT) {
            colorPickerViewModel.pickerImageClickSubject.onNext(Unit)
        } else {
            val bitmap = mediaViewModel.playerHost?.captureFrame()

            if (bitmap != null) {
                showPreview(bitmap)
            }
        }
    }

    private fun logPickerImageError(it: Throwable) {
        it.printStackTrace()
    }

    private fun onPreviewBitmapReady(bitmap: Bitmap) {
        showPreview(bitmap)
    }

    private fun logPreviewError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * Skipping 0 matches the rule for the initial color.
     */
    private fun onDisplayColorChanged(color: Int) {
        if (color != 0) {
            binding.hueColorPicker.setColor(color)
            binding.satValColorPicker.setColor(color)
        }
    }

    private fun logColorError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * Uses the expanded dimension when the timeline is expanded and the text creator height
     * otherwise; the pixel value is truncated to Int.
     */
    private fun updateControlAreaHeight() {
        val expanded = mediaViewModel.isTimelineExpanded()
        val params = binding.controlContainer.layoutParams as ConstraintLayout.LayoutParams
        params.height = if(expanded) {
            resources.getDimension(R.dimen.control_area_height_expand)
        } else {
            resources.getDimension(R.dimen.text_creator_container_area_height)
        }.toInt()
        binding.controlContainer.layoutParams = params
    }

    private fun showPreview(bitmap: Bitmap) {
        // Without player bounds there is nothing to place the bitmap against, so no preview opens.
        val markerBound = mediaViewModel.playerHost?.bounds ?: return

        // The disable view is shown while sampling and hidden again once a color is picked.
        binding.pickerDisableView.show()

        (binding.previewPickerLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The layout gets the bounds plus an equal margin on each side, e.g. left 20 and width
            // 300 give width 340.
            width = markerBound.width() + markerBound.left * 2
            height = markerBound.height() + markerBound.top * 2
            binding.previewPickerLayout.layoutParams = this
        }

        // A sampled color sets both pickers and then dismisses the preview; each showPreview call
        // installs a new listener in place of the old one.
        binding.previewPickerLayout.colorChangedListener = object: PreviewColorPickerLayout.OnColorChangedListener{
            override fun onColorChanged(color: Int) {
                binding.hueColorPicker.setColor(color)
                binding.satValColorPicker.setColor(color)

                binding.pickerDisableView.setGone()
                binding.previewPickerLayout.setInvisible()
            }
        }
        binding.previewPickerLayout.setCaptureSource(markerBound, bitmap)
        binding.previewPickerLayout.invalidateMarker()
    }

    // endregion private methods

    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return false
    }

    companion object {
        private const val KEY_PICKER_TYPE = "keyPickerType"
        private const val KEY_INITIAL_COLOR = "keyInitialColor"

        @JvmStatic
        fun newInstance(pickerType: ColorPickerType, initialColor: Int?): ColorPickerFragment = ColorPickerFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_PICKER_TYPE, pickerType.ordinal)

                if (initialColor != null) putInt(KEY_INITIAL_COLOR, initialColor)
            }
        }
    }
}
