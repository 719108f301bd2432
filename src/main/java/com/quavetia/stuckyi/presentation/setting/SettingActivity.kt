/*
 * Runs the settings screen, where each row is bound through RxBinding click streams. Most streams
 * are throttled so that a quick double tap opens only one screen. Taps either start another
 * activity with the clear-top helper or log through SettingViewModel. All subscriptions share one
 * CompositeDisposable, which onDestroy disposes. The local push switch keeps its state in
 * LocalPushPrefs and schedules or cancels alarms when it flips.
 */
package com.quavetia.stuckyi.presentation.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.OpenSourceLicenseActivity
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.help.EntryPoint
import com.quavetia.stuckyi.presentation.help.HelpActivity
import com.quavetia.stuckyi.presentation.localpush.LocalPushPrefs
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingActivity
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_setting.*
import io.reactivex.disposables.CompositeDisposable
import unnamed.Defaults
import unnamed.DeviceUtils
import unnamed.BuildFlavor
import unnamed.FullscreenActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import unnamed.startFragmentActivityClearTop

class SettingActivity : FullscreenActivity() {

    @Inject
    lateinit var settingViewModel: SettingViewModel

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var registerLocalPush: LocalPushScheduler

    private var errorDialog: ConfirmDialog? = null

    private val disposables = CompositeDisposable()

    override fun finish() {
        // When this check is true, the caller gets RESULT_OK with KEY_EXTRA_REFRESH_AD set.
        // Otherwise no result is set at all.
        if (Defaults.shouldRefreshAd()) {
            setResult(Activity.RESULT_OK, Intent(this, SettingActivity::class.java).apply { putExtra("KEY_EXTRA_REFRESH_AD", true) })
        }
        super.finish()
        // The transition is overridden after super.finish() so that this screen slides down on
        // exit, matching the slide up from onCreate.
        overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)
        installInsetsListener(window)
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here ends every click subscription, so no handler can start an activity after
        // the screen is gone. The open network dialog is also dismissed so its window does not
        // outlive the activity.
        disposables.dispose()
        errorDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars(window)
    }

    /**
     * Only shown from the help row when no network is available. The OK button's handler does
     * nothing, so the button just dismisses the dialog.
     */
    private fun showNetworkErrorDialog() {
        val errorString = getString(R.string.error_network_desc)
        val builder = ConfirmDialog.Builder(this, errorString)
        val okString = getString(R.string.ok_btn)
        builder.setConfirmButton(okString, builder.defaultConfirmColor) {
            onDialogOkClicked(it)
        }
        errorDialog = ConfirmDialog(builder)
        errorDialog!!.show()
    }

    private fun bindClickListeners() {
        // throttleFirst passes the first click and drops any other click within the next 500 ms.
        // For example, taps at 0, 200 and 600 ms open the feedback screen twice, at 0 and at 600.
        feedback.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe({
                val bundle = Bundle().apply {
                    // FeedbackPageStack.Setting is passed under "pageStack" so the feedback screen
                    // can report the settings page as its origin.
                    putParcelable("pageStack", FeedbackPageStack.Setting)
                }
                startFragmentActivityClearTop(FeedbackActivity::class.java, bundle)
            }, {
                onFeedbackError(it)
            }).addTo(disposables)

        // Only the first click closes the screen
        close.clicks()
            .take(1)
            .subscribe({
                finish()
            }, {
                onCloseError(it)
            }).addTo(disposables)

        // The epidemic account row gets its click binding and its show() call only on builds that
        // are not the China flavor.
        if (BuildFlavor.isChina.not()) {
            epidemic_account.apply {
                clicks()
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe({
                        startFragmentActivityClearTop(EpidemicAccountSettingActivity::class.java, Bundle())
                        settingViewModel.logEpidemicAccountClick()
                    }, {
                        it.printStackTrace()
                    }).addTo(disposables)
                show()
            }
        }

        help.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe({
                if (DeviceUtils.isNetworkAvailable()) {
                    val bundle = Bundle().apply {
                        putSerializable("previousPage", EntryPoint.SETTING)
                    }
                    startFragmentActivityClearTop(HelpActivity::class.java, bundle)
                } else {
                    showNetworkErrorDialog()
                }
                // The help click is logged in both branches, so it is also logged when the user is
                // offline and sees the error dialog.
                settingViewModel.logHelpClick()
            }, {
                onHelpError(it)
            }).addTo(disposables)

        usage.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                settingViewModel.logUsageClick()
                startFragmentActivityClearTop(UsageActivity::class.java, Bundle())
            }, {
                onUsageError(it)
            }).addTo(disposables)

        privacy.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                settingViewModel.logPrivacyClick()
                startFragmentActivityClearTop(PrivacyActivity::class.java, Bundle())
            }, {
                onPrivacyError(it)
            }).addTo(disposables)

        waterMarkSwitch.apply {
            // The switch starts from the view model's current value. Clicks are not throttled, so
            // every tap reaches onWaterMarkSwitchClicked.
            isChecked = settingViewModel.isWaterMarkEnabled()
            clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    settingViewModel.onWaterMarkSwitchClicked()
                }, {
                    it.printStackTrace()
                }).addTo(disposables)
        }


        localPushSwitch.apply {
            // When the key has never been written, the stored default of true makes the switch
            // start as on.
            val isOn = LocalPushPrefs.getBoolean2(this@SettingActivity, "localPushSetting", true)
            isChecked = isOn

            // This uses a shorter 100 ms throttle, so taps at least 100 ms apart each flip the
            // stored setting.
            clicks()
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The stored preference is read again here, rather than isChecked, so the
                    // saved value decides the new state. For example, a stored true writes false,
                    // cancels the alarm and reports false.
                    val previosStatus = LocalPushPrefs.getBoolean2(this@SettingActivity, "localPushSetting", true)
                    LocalPushPrefs.putBoolean(this@SettingActivity, "localPushSetting", !previosStatus)
                    if (previosStatus) {  // true: 현재 상태 ON -> cancel
                        registerLocalPush.cancelAlarm()
                    } else {
                        val pushProjectID = LocalPushPrefs.getString2(this@SettingActivity, "pushProjectID", "")
                        // When the switch is turned on but no pushProjectID is stored, the setting
                        // is saved as on and nothing is scheduled.
                        if (!pushProjectID.isNullOrEmpty()) {
                            registerLocalPush.schedule()
                        }
                    }
                    // The view model receives the new value, which is the opposite of the value
                    // read before the write.
                    settingViewModel.onLocalPushSettingChanged(!previosStatus)
                }, {
                    onLocalPushError(it)
                }).addTo(disposables)
        }

        opensource.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                settingViewModel.logOpenSourceClick()
                startFragmentActivityClearTop(OpenSourceLicenseActivity::class.java, Bundle())
            }, {
                onOpenSourceError(it)
            }).addTo(disposables)

        // This is the same hard-coded version string that FeedbackViewModel puts in the mail
        // footer.
        versionTextView.text = "233.3.0"
    }

    /**
     * Only the feedback and open-source error handlers print the stack trace. The close, help,
     * usage, privacy and local push handlers drop the error.
     */
    private fun onFeedbackError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onCloseError(throwable: Throwable) {
    }

    private fun onHelpError(throwable: Throwable) {
    }

    private fun onUsageError(it: Throwable) {
    }

    private fun onPrivacyError(it: Throwable) {
    }

    private fun onOpenSourceError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onLocalPushError(throwable: Throwable) {

    }

    private fun onDialogOkClicked(view: View) {
    }
}
