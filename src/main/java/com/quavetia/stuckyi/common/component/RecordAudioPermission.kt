package com.quavetia.stuckyi.common.component

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

/**
 * This is a process-wide singleton, so the callbacks stay referenced until they are replaced or
 * cleared.
 */
object RecordAudioPermission {

    private var grantedCallback: (() -> Unit)? = null
    private var deniedCallback: (() -> Unit)? = null

    /**
     * 마이크 권한 요청 결과 콜백을 등록하고 현재 권한 상태를 확인한다.
     * @param activity Activity 인스턴스
     * @param gCallback 권한 승인 후 동작
     * @param dCallback 권한 거부 후 동작
     * @return 현재 권한 상태를 반환함. 즉 true이면 권한이 이미 부여되어 있는 상태임.
     */
    fun requestRecordAudio(
        activity: Activity,
        gCallback: (() -> Unit)? = null,
        dCallback: (() -> Unit)? = null,
    ): Boolean {
        // This only stores the callbacks and checks the current state. A later call overwrites the
        // callbacks from an earlier one.
        grantedCallback = gCallback
        deniedCallback = dCallback
        return activity.checkSelfPermission(
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun clearCallbacks() {
        grantedCallback = null
        deniedCallback = null
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for any other request code are ignored.
        if (requestCode == 88888) {
            // Only the first result is read. An empty array, as after a cancelled request, invokes
            // neither callback.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grantedCallback?.invoke()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                deniedCallback?.invoke()
            }
        }
    }
}
