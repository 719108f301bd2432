package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.CircleProgressBar

/**
 * Full-screen progress dialog: a circular bar, a text and a cancel button over a dimmed
 * background. The state is bound from a ProgressDisplay; the views show it once they exist.
 * The cancel button dismisses the dialog only when the display's cancelInvoke allows it.
 */
open class ProgressDialogFragment : DialogFragment() {

    /** Fraction done, 0 to 1. */
    open var progress: Float = 0f
        set(value) {
            field = value
            view?.findViewById<CircleProgressBar>(R.id.progress_bar)?.progress = value
        }

    var progressColor: Int = Color.parseColor("#4f00ff")
    var backgroundAlpha: Float = 0.8f
    var title: String = ""
    var description: String = ""
    private var cancelInvoke: (() -> Boolean)? = null

    protected val rootView: View?
        get() = view

    fun bind(display: ProgressDisplay) {
        title = display.title
        description = display.desc
        progressColor = display.progressColor
        backgroundAlpha = display.dimAlpha
        cancelInvoke = display.cancelInvoke
        progress = display.progress
        if (view != null) {
            updateViews()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_simple_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateViews()
    }

    open fun updateViews() {
        val root = view ?: return
        root.findViewById<TextView>(R.id.progress_description)?.text = description.ifEmpty { title }
        root.findViewById<CircleProgressBar>(R.id.progress_bar)?.apply {
            setProgressColor(progressColor)
            progress = this@ProgressDialogFragment.progress
        }
        root.setBackgroundColor(Color.argb((backgroundAlpha * 0xff).toInt(), 0, 0, 0))
        root.setOnClickListener { }
        root.findViewById<View>(R.id.progress_cancel)?.setOnClickListener { dismissIfAllowed() }
        dialog?.setCancelable(false)
    }

    /** Dismisses unless the bound cancelInvoke refuses; without one the dialog always closes. */
    fun dismissIfAllowed() {
        if (cancelInvoke?.invoke() != false) {
            dismissAllowingStateLoss()
        }
    }

    companion object COMPANION {
        fun newInstance(): ProgressDialogFragment = ProgressDialogFragment().apply {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
        }
    }
}
