/*
 * Function object that inflates the template chooser binding, passing the possibly null container
 * and the attach flag straight to TemplateChooserBinding.inflate.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

object FragmentTemplateInflater : (LayoutInflater, ViewGroup?, Boolean) -> TemplateChooserBinding {
    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): TemplateChooserBinding {
        val binding = TemplateChooserBinding.inflate(inflater, container, attachToParent)
        return binding
    }
}
