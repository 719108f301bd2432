/*
 * Converts dip and sp sizes to pixels and measures the screen, status bar and navigation bar.
 * Methods without a Context parameter read the application context from
 * StuckyiApplication.getContext(); the dip "InContext" variants take the context from the caller
 * and return 0 when it is null. Screen size comes in three forms: the usable display size
 * (getDisplaySize), the full physical size including system bars (getRealDisplaySize), and a
 * per-orientation size cached on first use (getScreenSize). cacheScreenSize stores a padded size
 * once, and getScreenSizeCached prefers it. The cached Points are static, and every caller gets
 * the same instances, so callers must not modify a returned cached Point.
 */
package com.quavetia.stuckyi.common.component.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.quavetia.stuckyi.StuckyiApplication;

import java.lang.reflect.InvocationTargetException;

public class DisplayUtil {
    /**
     * Filled by the first getScreenSize call made in portrait and never reset afterwards;
     * landscapeSize works the same way for landscape.
     */
    private static Point portraitSize;
    private static Point landscapeSize;
    /**
     * Null until cacheScreenSize runs; while it is null, getScreenSizeCached falls back to
     * getScreenSize.
     */
    public static Point cachedScreenSize;

    /**
     * DIP 를 PIXEL 로 변환하기
     *
     * @param dip DIP
     * @return PIXELS
     */
    public static float dipToPx(float dip) {
        // Uses the application context, so the null-context rule of dipToPxInContext applies here
        // too.
        return dipToPxInContext(StuckyiApplication.getContext(), dip);
    }

    /**
     * Same conversion as dipToPx but truncated: 1.5 dip at density 1.5 gives 2.25 px, which
     * becomes 2.
     */
    public static int dipToPxInt(float dip) {
        return dipToPxIntInContext(StuckyiApplication.getContext(), dip);
    }

    /**
     * DIP 를 PIXEL 로 변환하기.
     *
     * @param context The context to use for getting the DisplayMetrics
     * @param dip     The dip value to transform to pixel
     * @return PIXEL value
     */
    public static float dipToPxInContext(Context context, float dip) {
        if (context == null) return 0;
        // applyDimension multiplies dip by DisplayMetrics.density, so 10 dip at density 3.0 gives
        // 30.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context
                .getResources().getDisplayMetrics());
    }

    /**
     * DIP 를 PIXEL 로 변환하기.
     *
     * @param context The context to use for getting the DisplayMetrics
     * @param dip     The dip value to transform to pixel
     * @return PIXEL value
     */
    public static int dipToPxIntInContext(Context context, float dip) {
        if (context == null) return 0;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context
                .getResources().getDisplayMetrics());
        // The cast drops the fraction instead of rounding, so 2.9 becomes 2 and -2.9 becomes -2.
        return (int) px;
    }

    /**
     * 화면 크기
     *
     * @return 화면 x, y 크기
     */
    public static Point getDisplaySize(Context context) {
        // Display.getSize leaves out system decorations such as the navigation bar, so the result
        // can be smaller than getRealDisplaySize.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the framework has no such dimen, and in that case the
        // height stays 0.
        int resourceId = StuckyiApplication.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = StuckyiApplication.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        // The dimen is read whether or not a navigation bar is shown; hasNavigationBar checks that
        // separately.
        int resourceId = StuckyiApplication.getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = StuckyiApplication.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    public static Point getNavigationBarOffset() {
        return getNavigationBarOffsetInContext(StuckyiApplication.getContext());
    }

    /**
     * Finds the bar from the gap between the real size and the usable size. Width is checked
     * first, so a side bar wins: real 2340x1080 and usable 2220x1080 give (120, 1080). A bottom
     * bar with real 1080x2340 and usable 1080x2220 gives (1080, 120). With no gap the result is
     * (0, 0).
     */
    public static Point getNavigationBarOffsetInContext(Context context) {
        Point display = getDisplaySize(context);
        Point size = getRealDisplaySize(context);
        if (display.x < size.x) {
            return new Point(size.x - display.x, display.y);
        } else if (display.y < size.y) {
            return new Point(display.x, size.y - display.y);
        } else {
            return new Point();
        }
    }

    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // API 17 and later use getRealSize. API 14–16 reach getRawWidth and getRawHeight through
        // reflection. Older versions, or a failed reflective call, leave the point at (0, 0) or
        // only partly filled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return size;
    }


    /**
     * Only the first call has any effect; later calls return at once, even with other padding.
     * Real size 1080x2340 with left 16, right 16, top 0 and bottom 48 stores 1048x2292. Padding is
     * read only on that first call and must not be null then.
     */
    public static void cacheScreenSize(Context context, Rect padding) {
        if (cachedScreenSize != null) return;
        Point screenSize = getRealDisplaySize(context);
        cachedScreenSize = new Point(
                screenSize.x - padding.left - padding.right,
                screenSize.y - padding.top - padding.bottom
        );
    }

    public static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        // Reads the framework bool config_showNavigationBar; the result is false when that
        // resource does not exist.
        int id = StuckyiApplication.getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = StuckyiApplication.getContext().getResources().getBoolean(id);
        }
        return hasNavigationBar;
    }

    public static boolean isPortrait(Configuration configuration) {
        // Any orientation value other than landscape, including undefined, counts as portrait.
        final boolean isPortrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
        return isPortrait;
    }

    /**
     * Returns the cached size for the current orientation and measures it on first use. If
     * measuring throws, it returns a fixed fallback (480x800 in portrait, 800x480 in landscape)
     * without caching it, so the next call measures again.
     */
    public static Point getScreenSize() {
        Point point = null;
        if (isPortrait(StuckyiApplication.getContext().getResources().getConfiguration())) {
            if (portraitSize == null) {
                try {
                    WindowManager wm = (WindowManager) StuckyiApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    // widthPixels and heightPixels follow the current rotation, which is why each
                    // orientation keeps its own cache.
                    wm.getDefaultDisplay().getMetrics(dm);
                    portraitSize = new Point(dm.widthPixels, dm.heightPixels);
                } catch (Exception e) {
                    return new Point(480, 800);
                } // 기기 정보가 안나올경우가 있네
            }
            point = portraitSize;
        } else {
            if (landscapeSize == null) {
                try {
                    WindowManager wm = (WindowManager) StuckyiApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    landscapeSize = new Point(dm.widthPixels, dm.heightPixels);
                } catch (Exception e) {
                    return new Point(800, 480);
                }// 기기 정보가 안나올경우가 있네
            }
            point = landscapeSize;
        }
        return point;
    }

    public static Point getScreenSizeCached() {
        Point point = cachedScreenSize;
        // Until cacheScreenSize has run, this returns the orientation-based size, which has no
        // padding subtracted.
        return point == null ? getScreenSize() : point;
    }

    /** SP (scaled, follows the font size setting) to pixels. */
    public static float spToPx(float sp) {
        // SP uses scaledDensity, which includes the user's font scale: 14 sp at density 2 with
        // font scale 1.3 gives 14 × 2.6 = 36.4 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                StuckyiApplication.getContext().getResources().getDisplayMetrics());
    }
}
