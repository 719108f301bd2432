package com.quavetia.stuckyi.common.monitor

import androidx.annotation.Keep

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

import java.util.Locale

import unnamed.ActivityLifecycleCallbacks

/**
 * 현재 에러 트래킹 영역은 프로젝트, 템플릿 두가지이다.
 * screen별로 수집되어야 하는 값이 다르기 때문에 [Screen]를 정의하고 어떤 [Screen]에 대한 [State]인지 구분하였다.
 *
 * [finishCrashLogging]
 * 1. state clear
 * 2. track clear
 *
 * [trackScreen], [trackMenu], [trackTemplate]
 * [state] sync
 * trackScreen: screen, phase, template(project로 들어오면 clear됨)
 * trackMenu: screen(project가 아니면 return), pos
 * trackTemplate: screen(template이 아니면 return), templateId
 *
 */
class ErrorLogger(private val appCrashLogger: TrackFileStore, private val glOomLogger: GlOomReporter) {

    private var state: State? = null

    init {
        // Returning to foreground rewrites the saved state, because going to background clears the
        // track.
        StuckyiApplication.getInstance().getActivityLifeCycleManager().addListener(object : ActivityLifecycleCallbacks {
            override fun onForeground() {
                state?.let { appCrashLogger.saveState(it) }
            }

            override fun onBackground() {
                appCrashLogger.clearTrack()
            }
        })
    }

    fun startCrashLogging() {
        appCrashLogger.uploadTrack()
    }

    fun finishCrashLogging() {
        state = null
        appCrashLogger.clearTrack()
    }

    /**
     * A launch through a scheme or a shared intent clears the screens on top of home, so the track
     * they left is dropped rather than reported as a crash.
     */
    fun markExternalLaunch() {
        finishCrashLogging()
    }

    fun clearState() {
        state = null
    }

    fun reportGlOom(monitor: GraphicMemoryMonitor) {
        // Reporting needs both screen and phase; pos may be null.
        if (state?.screen == null) return
        if (state?.phase == null) return
        glOomLogger.reportMemory(state!!.screen!!, state!!.phase!!, state!!.pos, monitor)
    }

    /**
     * screen 유형에 따라 하위 항목은 초기화
     */
    fun trackScreen(screen: Screen, phase: Phase) {
        // State is created once and then updated in place; only a new state seeds pos with NONE,
        // so switching to PROJECT later keeps the previous pos.
        if (state == null) {
            state = State.createState(screen, phase)
        }

        state?.run {
            updateScreen(screen)
            updatePhase(phase)
            appCrashLogger.saveState(this)
        }
    }

    /**
     * only screen.Project
     */
    fun trackMenu(menu: EditorMenuType) {
        if (state?.screen != Screen.PROJECT) return

        state?.run {
            // Saves only when pos changes, skipping repeated writes for the same menu.
            if (pos != menu.statName) {
                updatePos(menu.statName)
                appCrashLogger.saveState(this)
            }
        }
    }

    /**
     * only screen.Template
     */
    fun trackTemplate(templateId: Long?) {
        if (state?.screen != Screen.TEMPLATE) return

        state?.run {
            // templateId is saved right away so the stored track names the open template.
            updateTemplateId(templateId)
            appCrashLogger.saveState(this)
        }
    }

    @Keep
    enum class Screen {
        PROJECT, TEMPLATE
    }

    @Keep
    enum class Phase {
        IMPORT, EDIT, EXPORT
    }

    /**
     * 해당 속성을 관리하는 trackXXX 함수 명칭에 따라 값을 업데이트한다.
     */
    @Keep
    data class State(var screen: Screen? = null,
                     var phase: Phase? = null,
                     var pos: String? = null,
                     var templateId: Long? = null) {
        companion object {
            fun createState(screen: Screen, phase: Phase): State {
                return if (screen == Screen.PROJECT) {
                    State(screen, phase, EditorMenuType.NONE.statName)
                } else {
                    State(screen, phase)
                }
            }
        }

        fun updatePhase(p: Phase?) {
            phase = p
        }

        fun updatePos(p: String?) {
            pos = p
        }

        fun updateScreen(s: Screen?) {
            // Any screen other than TEMPLATE drops templateId so it is not carried into other
            // screens.
            if (s != Screen.TEMPLATE) {
                updateTemplateId(null)
            }
            screen = s
        }

        fun updateTemplateId(tid: Long?) {
            templateId = tid
        }

        /**
         * Null until screen and phase are set. E.g. TEMPLATE, EXPORT, pos null, templateId 42 and
         * deviceLevel "c" give "screen(template),phase(export),dl(c),templateId(42)".
         */
        fun getGdid(deviceLevel: String): String? {
            screen ?: return null
            phase ?: return null

            // screen, phase는 소문자로 변환
            return StringBuilder().run {
                append("screen(${screen!!.name.lowercase(Locale.ROOT)})")
                append(",phase(${phase!!.name.lowercase(Locale.ROOT)})")
                if (pos != null) append(",pos($pos)")
                append(",dl($deviceLevel)")
                if (screen == Screen.TEMPLATE) {
                    if (templateId != null) {
                        append(",templateId($templateId)")
                    }
                }

                this.toString()
            }
        }
    }
}
