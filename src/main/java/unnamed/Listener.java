/*
 * Callback with three events: a request carrying a ConstraintWidget, a response carrying a
 * ConstraintWidgetContainer, and a reset with no data.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

public interface Listener {
    void onRequest(ConstraintWidget layoutWidget);
    void onResponse(ConstraintWidgetContainer layoutContainer);
    void onReset();
}
