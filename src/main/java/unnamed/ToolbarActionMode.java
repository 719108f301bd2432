/*
 * Action mode backed by an ActionBarContextView. Title, subtitle, custom view and title-optional
 * calls are forwarded to that view. A MenuBuilder built in the constructor routes item selection
 * and menu changes to the supplied ActionMode.Callback. finish sends an accessibility event and
 * notifies the callback once.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {

    /**
     * Held weakly so this mode does not keep the custom view alive; getCustomView returns null
     * once the reference is cleared.
     */
    private WeakReference<View> customViewRef;
    private ActionBarContextView contextView;
    private ActionMode.Callback callback;
    private Context context;
    private MenuBuilder menu;
    private boolean finished;

    /**
     * isFocusable is accepted but not stored.
     */
    public ToolbarActionMode(final Context context, final ActionBarContextView contextView, final ActionMode.Callback callback, boolean isFocusable) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // Items default to showing as actions when there is room. Registering this as the menu
        // callback makes selections arrive in onMenuItemSelected.
        menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.setCallback(this);
    }

    @Override
    public boolean onMenuItemSelected(final MenuBuilder menuBuilder, final MenuItem menuItem) {
        return callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public void onMenuModeChange(final MenuBuilder menuBuilder) {
        invalidate();
        contextView.l();
    }

    @Override
    public void finish() {
        // The finished flag turns repeat calls into no-ops, so onDestroyActionMode runs at most
        // once.
        if (finished) return;

        finished = true;
        contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Returns a new SelectableItem3 on each call, built on the context view's context.
        return new SelectableItem3(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // Lets the callback update the menu. It is also triggered from onMenuModeChange.
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.j();
    }

    @Override
    public void setCustomView(final View customView) {
        contextView.setCustomView(customView);
        // A null view clears the reference, so getCustomView returns null.
        customViewRef = customView != null ? new WeakReference<View>(customView) : null;
    }

    @Override
    public void setSubtitle(final int resId) {
        // Resolves the string with the context passed to the constructor, not the context view's
        // context.
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(final CharSequence charSequence) {
        contextView.setSubtitle(charSequence);
    }

    @Override
    public void setTitle(final int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(final CharSequence charSequence) {
        contextView.setTitle(charSequence);
    }

    @Override
    public void setTitleOptional(final boolean titleOptional) {
        // Updates the superclass state as well as the view, though isTitleOptional reads the value
        // from the view.
        super.setTitleOptional(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }
}
