/*
 * Fragment base with Dagger injection that inflates its view binding with the constructor's
 * inflate function and keeps it only from onCreateView to onDestroyView. There the binding is
 * dropped, any dialog opened through showDialog is dismissed, and cleanUp runs after the
 * superclass call.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

import dagger.android.support.DaggerFragment

import com.quavetia.stuckyi.common.view.ConfirmDialog

abstract class BindingFragment<B : ViewBinding>(
        private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B
) : DaggerFragment() {

    private var _binding: B? = null

    /**
     * Throws outside that window; bindingOrZero returns null instead.
     */
    val binding: B
        get() = _binding!!

    protected val bindingOrZero: B?
        get() = _binding

    private var dialog: ConfirmDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        dialog?.dismiss()
        super.onDestroyView()
        cleanUp()
    }

    /**
     * clear resource
     */
    open fun cleanUp() {}

    /**
     * Only the latest dialog is remembered, so only it is dismissed in onDestroyView.
     */
    protected fun showDialog(param: ConfirmDialog.Builder) {
        val confirmDialog = ConfirmDialog(param)
        dialog = confirmDialog
        confirmDialog.show()
    }
}
