package kotlinx.android.synthetic.main.activity_simple_webview

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R

/**
 * Views of layout activity_simple_webview, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.back_btn: ImageView
    get() = findViewById(R.id.back_btn)

val Fragment.back_btn: ImageView
    get() = requireView().findViewById(R.id.back_btn)

val Dialog.back_btn: ImageView
    get() = findViewById(R.id.back_btn)

val Activity.header_title: TextView
    get() = findViewById(R.id.header_title)

val Fragment.header_title: TextView
    get() = requireView().findViewById(R.id.header_title)

val Dialog.header_title: TextView
    get() = findViewById(R.id.header_title)

val Activity.webview: WebView
    get() = findViewById(R.id.webview)

val Fragment.webview: WebView
    get() = requireView().findViewById(R.id.webview)

val Dialog.webview: WebView
    get() = findViewById(R.id.webview)
