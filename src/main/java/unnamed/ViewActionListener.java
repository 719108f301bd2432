/*
 * Listener for a view being attached to or detached from the view hierarchy, extending
 * ViewListener.
 */
package unnamed;

import android.view.View;

interface ViewActionListener extends ViewListener {
    void onViewDetached(View view);

    void onViewAttached(View view);
}
