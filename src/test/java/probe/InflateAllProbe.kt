package probe

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InflateAllProbe {
    @Test
    fun inflateAll() {
        val ctx = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), com.fendezo.vitacn.R.style.AppTheme)
        val out = StringBuilder()
        var ok = 0; var cnf = 0; var bad = 0
        for (f in com.fendezo.vitacn.R.layout::class.java.fields) {
            val id = f.getInt(null)
            val name = f.name
            try {
                LayoutInflater.from(ctx).inflate(id, FrameLayout(ctx), false)
                ok++
            } catch (t: Throwable) {
                var c: Throwable? = t
                var root = t
                while (c != null) { root = c; c = c.cause }
                val msg = root.toString()
                if (root is ClassNotFoundException || msg.contains("ClassNotFoundException")) { cnf++; out.append("CNF $name: ${msg.take(200)}\n") }
                else { bad++; out.append("BAD $name: ${msg.take(300)} | ${t.toString().take(200)}\n") }
            }
        }
        out.append("ok=$ok cnf=$cnf bad=$bad\n")
        File("/tmp/p4-inflate.txt").writeText(out.toString())
    }
}
