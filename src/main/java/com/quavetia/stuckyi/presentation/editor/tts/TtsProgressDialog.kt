/*
 * Shows a non-cancellable progress dialog with a percentage and a cancel button for a
 * text-to-speech job. Callers create it, pass an onCancel callback through setParams, and push
 * updates with setProgress. Updates that arrive after the view is gone are dropped.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import unnamed.BaseDialogFragment
import unnamed.TtsProgressDialogBinding

class TtsProgressDialog : BaseDialogFragment() {

    private val binding get() = _binding!!
    private var _binding: TtsProgressDialogBinding? = null

    /**
     * Null until setParams is called; until then the cancel button only dismisses.
     */
    private var params: Params? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Back presses and outside taps cannot close it, so the cancel button is the only exit
            // from within the dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                // Keeps the screen on while the dialog is shown; NOT_FOCUSABLE keeps key input
                // focus off this window.
                addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        .or(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE),
                )
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = TtsProgressDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.cancelText.setOnClickListener {
            // The callback runs before dismissal; state loss is allowed so that a click after
            // state save does not throw.
            params?.onCancel?.invoke()
            dismissAllowingStateLoss()
        }
    }

    fun setParams(params: Params) {
        this.params = params
    }

    /**
     * Takes a whole percentage, e.g. 42 is shown as 42%; no clamping is applied.
     */
    fun setProgress(progress: Int) {
        updatePercentText(progress)
    }

    // Ignored once the view has been destroyed
    private fun updatePercentText(percent: Int) {
        _binding?.progressText?.text = "$percent%"
    }

    companion object TtsProgressDialogFactory {
        fun createInstance(): TtsProgressDialog {
            return TtsProgressDialog().apply {
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            }
        }
    }

    data class Params(
        val onCancel: () -> Unit,
    )
}
