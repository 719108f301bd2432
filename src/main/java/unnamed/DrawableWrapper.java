/*
 * Drawable that forwards drawing, sizing, state, tint, level and bounds to one wrapped Drawable.
 * It also registers itself as that drawable's callback, so invalidate and schedule requests from
 * the inner drawable are raised again on the wrapper toward its own host. Tint, hotspot and
 * auto-mirror calls go through DrawableCompat so they behave on older API levels. Most methods use
 * the wrapped drawable without a null check, so one must be set before the wrapper is drawn, sized
 * or given a state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    private Drawable wrappedDrawable;

    public DrawableWrapper(Drawable dr) {
        setWrappedDrawable(dr);
    }

    public Drawable getWrappedDrawable() {
        return this.wrappedDrawable;
    }

    /**
     * Clears this wrapper as callback of the old drawable before swapping, so the old one's redraw
     * requests stop reaching the wrapper; null is accepted and leaves nothing attached.
     */
    public void setWrappedDrawable(Drawable dr) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setCallback(null);
        }
        this.wrappedDrawable = dr;
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setCallback(this);
        }
    }

    /**
     * Draws only the inner drawable, relying on onBoundsChange having already given it the
     * wrapper's bounds.
     */
    public void draw(Canvas canvas) {
        this.wrappedDrawable.draw(canvas);
    }

    public int getChangingConfigurations() {
        return this.wrappedDrawable.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return this.wrappedDrawable.getCurrent();
    }

    public int getIntrinsicHeight() {
        return this.wrappedDrawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.wrappedDrawable.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return this.wrappedDrawable.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return this.wrappedDrawable.getMinimumWidth();
    }

    public int getOpacity() {
        return this.wrappedDrawable.getOpacity();
    }

    public boolean getPadding(Rect padding) {
        return this.wrappedDrawable.getPadding(padding);
    }

    public int[] getState() {
        return this.wrappedDrawable.getState();
    }

    public Region getTransparentRegion() {
        return this.wrappedDrawable.getTransparentRegion();
    }

    /**
     * Ignores which drawable asked and invalidates the wrapper itself, so the host view redraws
     * the whole wrapper.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        // Goes through DrawableCompat, which handles API levels where Drawable has no
        // auto-mirroring.
        return androidx.core.graphics.drawable.DrawableCompat.isAutoMirrored(this.wrappedDrawable);
    }

    public boolean isStateful() {
        return this.wrappedDrawable.isStateful();
    }

    public void jumpToCurrentState() {
        this.wrappedDrawable.jumpToCurrentState();
    }

    /**
     * Posts the inner drawable's animation step through the wrapper's own callback, so timing
     * reaches the view that hosts the wrapper.
     */
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        this.wrappedDrawable.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        androidx.core.graphics.drawable.DrawableCompat.setAutoMirrored(this.wrappedDrawable, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        this.wrappedDrawable.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter cf) {
        this.wrappedDrawable.setColorFilter(cf);
    }

    public void setDither(boolean dither) {
        this.wrappedDrawable.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        this.wrappedDrawable.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        androidx.core.graphics.drawable.DrawableCompat.setHotspot(this.wrappedDrawable, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        androidx.core.graphics.drawable.DrawableCompat.setHotspotBounds(this.wrappedDrawable, left, top, right, bottom);
    }

    public boolean setState(int[] stateSet) {
        // Returns the inner drawable's answer, which tells the caller whether the change needs a
        // redraw.
        return this.wrappedDrawable.setState(stateSet);
    }

    public void setTint(int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(this.wrappedDrawable, tint);
    }

    public void setTintList(ColorStateList tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTintList(this.wrappedDrawable, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        androidx.core.graphics.drawable.DrawableCompat.setTintMode(this.wrappedDrawable, tintMode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.wrappedDrawable.setVisible(visible, restart);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Cancels through the wrapper's callback, matching scheduleDrawable so posted steps can be
        // removed from the same host.
        unscheduleSelf(what);
    }

    /**
     * Keeps the inner bounds equal to the wrapper's, e.g. setBounds(0, 0, 48, 48) on the wrapper
     * gives the inner drawable the same 48 by 48 rectangle.
     */
    protected void onBoundsChange(Rect bounds) {
        this.wrappedDrawable.setBounds(bounds);
    }

    /**
     * Returns the inner result so Drawable.setLevel knows whether the level change needs a redraw.
     */
    protected boolean onLevelChange(int level) {
        return this.wrappedDrawable.setLevel(level);
    }
}
