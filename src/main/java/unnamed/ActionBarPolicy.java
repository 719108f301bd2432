/*
 * Answers layout questions for an action bar from a single Context: half the screen width, a size
 * bucket taken from the current Configuration, tab width and bar height read from appcompat
 * resources and the theme, and whether an overflow button is shown. Each query reads resources,
 * configuration or theme attributes again on every call, so nothing is cached and results follow
 * configuration changes. Instances are created only through the static from factory.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.ViewConfiguration;

import androidx.appcompat.R;

public class ActionBarPolicy {
    /**
     * Every method reads resources, configuration or theme attributes through this context.
     */
    private Context context;

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    public static ActionBarPolicy from(Context context) {
        return new ActionBarPolicy(context);
    }

    /**
     * Compares the app's manifest targetSdkVersion, not the running platform level, against 14.
     */
    public boolean isLegacyTargetSdk() {
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getHalfScreenWidth() {
        // Integer division truncates, so a 1081 px wide display gives 540.
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * All thresholds are in dp. For a 411x731 dp screen the first test fails, then 411 < 500, 411
     * <= 640 and 411 <= 480 hold, and 411 >= 360 gives 3; a 320 dp width gives 2; a 540 dp width
     * fails both tests and gives 4.
     */
    public int getScreenSizeBucket() {
        Configuration configuration  = context.getResources().getConfiguration();
        int widthDp = configuration.screenWidthDp;
        int heightDp = configuration.screenHeightDp;
        if (configuration.smallestScreenWidthDp > 600 || widthDp > 600 || (widthDp > 960 && heightDp > 720) || (widthDp > 720 && heightDp > 960)) {
            return 5;
        }
        // The last clause rejects widths from 481 to 499 with heights above 640, so a 490x700 dp
        // screen falls through to 4.
        if (widthDp < 500 && (widthDp <= 640 || heightDp <= 480) && (widthDp <= 480 || heightDp <= 640)) {
            if (widthDp >= 360) {
                return 3;
            }
            return 2;
        }
        return 4;
    }

    public int getStackedTabMaxWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }

    public int getActionBarHeight() {
        // getLayoutDimension returns 0 when the style sets no height, and the TypedArray must be
        // recycled after the last read.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        int layoutDimension = typedArray.getLayoutDimension(R.styleable.ActionBar_height, 0);
        Resources resources = context.getResources();
        // Without embedded tabs the height is capped at the stacked maximum, so a 64 px bar with a
        // 48 px cap yields 48.
        if (!shouldEmbedTabs()) {
            layoutDimension = Math.min(layoutDimension, resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        typedArray.recycle();
        return layoutDimension;
    }

    public boolean shouldEmbedTabs() {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public boolean shouldShowOverflowButton() {
        // API 19 and later always get true; older releases show the button only when the device
        // has no permanent menu key.
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
