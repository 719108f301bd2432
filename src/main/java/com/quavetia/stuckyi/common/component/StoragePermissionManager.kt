/*
 * Tracks whether both the external-storage read and write permissions are granted, and holds the
 * answer in a BehaviorSubject that callers can read or observe. refreshPermissionState rechecks
 * the system and publishes only changes, and each later change resets the stored denied flag.
 * requestPermission either reports a grant at once or shows a rationale dialog. Its confirm button
 * opens the app settings screen, and the result is rechecked when the lifecycle next resumes.
 */
package com.quavetia.stuckyi.common.component

import android.Manifest
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.local.PermissionPreferences
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.addOnResumeOnce
import com.fendezo.vitacn.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Flowable

class StoragePermissionManager(
    private val context: Context,
    private val permissionPrefs: PermissionPreferences,
    val schemeDispatcher: SchemeRouter2,
) {

    /**
     * Starts as false so isPermissionGranted has a value before the first check, and the init
     * block then replaces it with the real state.
     */
    private val permissionGranted = BehaviorSubject.createDefault(false)

    init {
        // Runs before the subscription, so the real initial state is already the subject's current
        // value when it is subscribed to.
        refreshPermissionState()
        // skip(1) drops that replayed initial value, so only changes after construction reach
        // clearPendingRequest, on the io scheduler.
        permissionGranted
            .distinctUntilChanged()
            .skip(1)
            .observeOn(Schedulers.io())
            .subscribe(
                ::clearPendingRequest,
                Throwable::printStackTrace,
            )
    }

    /**
     * 저장된 권한 플래그를 false 로 초기화함
     */
    private fun clearPendingRequest(
        nowGranted: Boolean,
    ) {
        // The argument is ignored, so a change in either direction sets the flag to false.
        permissionPrefs.observeStoragePermissionDenied().set(false)
    }

    private fun showRationale(
        activity: Activity,
        onDenied: (() -> Unit)?,
        onSettings: (() -> Unit)?,
    ) {
        // A finishing activity gets no dialog, and neither callback runs.
        if (activity.isFinishing) {
            return
        }
        val dialog = createRationaleDialog(activity, onDenied, onSettings)
            .let { ConfirmDialog(it) }
        dialog.show()
    }

    private fun createRationaleDialog(
        activity: Activity,
        onDenied: (() -> Unit)?,
        onSettings: (() -> Unit)?,
    ) = ConfirmDialog.Builder(
        activity,
        context.getString(R.string.home_storage_permission_desc),
    ).apply {
        // Cancel reports onDenied, and confirm calls onSettings, which requestPermission uses to
        // open the settings screen.
        setCancelButton(
            context.getString(R.string.cancel_btn),
            defaultCancelColor,
        ) {
            onDenied?.invoke()
        }
        setConfirmButton(
            context.getString(R.string.setting_title),
            defaultConfirmColor,
        ) {
            onSettings?.invoke()
        }
    }

    val isPermissionGranted: Boolean
        get() = permissionGranted.value as Boolean

    /**
     * LATEST keeps only the newest state when a subscriber falls behind, and a new subscriber
     * first receives the current value.
     */
    val permissionGrantedFlow: Flowable<Boolean>
        get() = permissionGranted
            .toFlowable(BackpressureStrategy.LATEST)

    /**
     * Storage 권한 상태를 체크하여 현재 설정되어 있는 상태를 반환함
     */
    fun refreshPermissionState(): Boolean {
        // Both permissions must be granted: with write granted and read denied, the result is
        // false.
        val nowGranted = STORAGE_PERMISSIONS.all { permission ->
            context.checkSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED
        }
        // Publishes only on a change, so observers never receive a repeated value from here.
        if (nowGranted != isPermissionGranted) {
            permissionGranted.onNext(nowGranted)
        }
        return nowGranted
    }

    /**
     * 권한을 물어 본다. 물어보기 전에 이미 권한이 허용되어 있으면 바로 onGranted 가 호출되며,
     * 아니면 안내 다이얼로그를 띄우고 설정 화면으로 이동시킨다.
     * @param onDenied, onGranted : 물어보고 나서 거부됬는지 아니면 승인 됬는지 콜백으로 처리함.
     */
    fun requestPermission(
        activity: Activity,
        lifecycle: Lifecycle,
        onDenied: (() -> Unit)?,
        onGranted: (() -> Unit)?,
    ) {
        if (refreshPermissionState()) {
            onGranted?.invoke()
        } else {
            showRationale(activity, onDenied) {
                // The predicate answers true while storage permission is still missing. It
                // rechecks the system each time it is evaluated and may publish a new state.
                schemeDispatcher.setConsumePredicate {
                    !refreshPermissionState()
                }
                // After the settings screen, onGranted or onDenied runs depending on the rechecked
                // state.
                openAppSettings(activity, lifecycle, onDenied, onGranted)
            }
        }
    }

    fun openAppSettings(
        activity: Activity?,
        lifecycle: Lifecycle?,
        onDenied: (() -> Unit)?,
        onGranted: (() -> Unit)?,
    ) {
        val packageUri: Uri = Uri.parse("package:" + context.packageName)
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(packageUri)
        // Registered before the settings activity starts, so the resume when the user returns
        // triggers the recheck. With a null lifecycle, neither callback runs.
        lifecycle?.addOnResumeOnce {
            if (refreshPermissionState()) {
                onGranted?.invoke()
            } else {
                onDenied?.invoke()
            }
        }
        if (activity != null) {
            activity.startActivity(settingsIntent)
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(context, settingsIntent, null)
        }
    }

    companion object {
        /**
         * refreshPermissionState checks every entry, so an entry added here also becomes required.
         */
        private val STORAGE_PERMISSIONS = listOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
    }
}
