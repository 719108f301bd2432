/*
 * Applies and resolves gravity through the layout-direction-aware platform calls on API 17 and up,
 * and through older forms below it.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;

public final class GravityCompat {
    public static int getAbsoluteGravityCompat(final int n, final int n2) {
        if (Build.VERSION.SDK_INT >= 17) {
            return Gravity.getAbsoluteGravity(n, n2);
        }
        // Below API 17 the layout direction n2 is ignored, and the mask clears bit 0x00800000 of
        // n.
        return n & 0xFF7FFFFF;
    }

    public static void applyGravityCompat(final int n, final int n2, final int n3, final Rect rect, final Rect rect2, final int n4) {
        if (Build.VERSION.SDK_INT >= 17) {
            Gravity.apply(n, n2, n3, rect, rect2, n4);
            return;
        }
        Gravity.apply(n, n2, n3, rect, rect2);
    }
}
