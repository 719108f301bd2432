/*
 * Turns a click on a text span into an accessibility action. onClick puts spanId in a Bundle under
 * a fixed key, then has the host node perform the action whose id is held in position.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;

    private final AccessibilityNodeInfoCompat host;

    private final int position;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat host, int position) {
        this.spanId = spanId;
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        host.performAction(position, arguments);
    }
}
