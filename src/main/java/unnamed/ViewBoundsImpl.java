/*
 * Sets a view's four edges in one call through View.setLeftTopRightBottom. After the first
 * NoSuchMethodError, the static flag stops further attempts for every instance, so later calls do
 * nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

class ViewBoundsImpl extends ViewBoundsApi
{
    private static boolean useSetLeftTopRightBottom;
    
    @SuppressLint({ "NewApi" })
    @Override
    public void setLeftTopRightBottom(final View view, final int left, final int top, final int right, final int bottom) {
        if (ViewBoundsImpl.useSetLeftTopRightBottom) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            }
            catch (NoSuchMethodError noSuchMethodError) {
                ViewBoundsImpl.useSetLeftTopRightBottom = false;
            }
        }
    }
    
    static {
        // Starts true, so the first call always tries the platform method.
        ViewBoundsImpl.useSetLeftTopRightBottom = true;
    }
}
