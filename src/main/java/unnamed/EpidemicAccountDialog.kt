/*
 * A dialog that ignores outside touches and shows a two-part description and one button. The
 * button's label depends on whether the view model's login count was above zero when the view was
 * created. Tapping the button opens an EpidemicFailureDialogFragment as a child, whose callback
 * dismisses this dialog, and raises the login count if it was zero. The close button dismisses.
 * The binding and click subscriptions exist only between onCreateView and onDestroyView. Instances
 * come from create, which applies the no-title style.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicFailureDialogFragment
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import com.jakewharton.rxbinding3.view.clicks

class EpidemicAccountDialog : BaseDialogFragment() {

    @Inject
    lateinit var epidemicAccountSettingDialogFragmentController: LazyFragmentProvider<EpidemicFailureDialogFragment>
    @Inject
    lateinit var viewModel: EpidemicPopupViewModel

    private var binding: FragmentEpidemicLicensePopupInfoBinding? = null
    private val disposables = CompositeDisposable()

    /**
     * This throws if it is accessed before onCreateView or after onDestroyView, because binding is
     * null at those times.
     */
    private val mBinding get() = binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEpidemicLicensePopupInfoBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
        // Clearing the subscriptions here stops click handlers from touching a released binding.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val loginCount = viewModel.getLoginCount()
        // The value is read once per view, so the label and the increment check keep this snapshot
        // even after increaseLoginCount runs.
        val isLoggedInBefore = loginCount > 0

        mBinding.input.text = if (isLoggedInBefore) {
            resources.getString(R.string.music_epidemic_popup_2_btn)
        } else {
            resources.getString(R.string.export_epidemic_popup_1_account_btn)
        }
        // throttleFirst keeps the first tap and drops any others in the next 500 ms, so a quick
        // double tap opens the child dialog only once.
        mBinding.inputLayout.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                epidemicAccountSettingDialogFragmentController.create(childFragmentManager).show {
                    it.setParams(
                        EpidemicFailureDialogFragment.Params(
                            emptyList(),
                            false,
                        ) {
                            // State loss is allowed so that the dismiss still works if the
                            // callback fires after the state has been saved.
                            dismissAllowingStateLoss()
                        }
                    )
                }

                if (!isLoggedInBefore) {
                    viewModel.increaseLoginCount()
                }
            }, Throwable::printStackTrace)
            .addDisposable(disposables)

        mBinding.close.clicks()
            .take(1L)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissAllowingStateLoss()
            }, Throwable::printStackTrace)
            .addDisposable(disposables)

        // The description is two string resources joined by a newline.
        mBinding.desc.setText(
            StringBuilder().apply {
                append(resources.getString(R.string.permission_musicfile_pop_up_desc))
                append("\n")
                append(resources.getString(R.string.music_epidemic_popup_1_desc))
            }
        )
    }

    companion object {
        fun create(): EpidemicAccountDialog {
            return EpidemicAccountDialog().apply {
                setStyle(STYLE_NO_TITLE, R.style.PopupBannerDialogStyle)
            }
        }
    }
}
