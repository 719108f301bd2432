/*
 * Shows a full-screen, untitled progress dialog whose text gives the progress as a whole
 * percentage. Each progress assignment goes to the base class and then rewrites the text.
 * updateViews fills in the bar, the text, the background tint and the cancel button from the
 * current values.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.fragment_simple_progress.*

class PercentProgressDialogFragment : ProgressDialogFragment() {

    // Because the setter also rewrites the text, callers only need to assign the value.
    override var progress: Float
        get() = super.progress
        set(number) {
            super.progress = number
            updateDescription()
        }

    companion object FACTORY {
        fun create(): PercentProgressDialogFragment = PercentProgressDialogFragment().apply {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_simple_progress, container, false)


        return view
    }

    override fun updateViews() {
        updateDescription()
        progress_bar.setProgressColor(progressColor)
        progress_bar.progress = progress
        // Consumes clicks on the dialog background
        view?.setOnClickListener {
        }
        // backgroundAlpha is scaled to 0..255 and becomes the alpha byte of black; for example,
        // 0.5 gives 127, "7F", "#7F000000".
        rootView?.setBackgroundColor(Color.parseColor("#${String.format("%02X", (backgroundAlpha * 0xff).toInt())}000000"))
        progress_cancel.setOnClickListener { dismissIfAllowed() }

        // Back presses and outside taps do not dismiss the dialog; the cancel button goes through
        // dismissIfAllowed.
        dialog?.setCancelable(false)
    }

    private fun updateDescription() {
        // The percentage is truncated, so 0.425 shows "Progressing...42%".
        val description = "Progressing..." + (progress * 100).toInt() + "%"
        val textView = progress_description
        // Before the view exists the text is skipped; updateViews later sets it from the current progress.
        textView?.text = description
    }

}
