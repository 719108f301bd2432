/*
 * Models one side or center point of a layout widget that can be linked to an anchor on another
 * widget, with a margin. Connecting stores the target and adds this anchor to the target's
 * dependents set, so each link is recorded on both ends, and reset removes both.
 * isConnectionAllowed decides which anchor types may pair. A resolved offset is stored by
 * setFinalValue and read back by getFinalValue until it is cleared. The dependents set is what
 * passes owner widgets to WidgetSolver during a solve.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ConstraintAnchor {
    /**
     * Anchors whose target is this one. It stays null until the first connect and returns to null
     * when the last dependent leaves, so readers must check for null.
     */
    private HashSet<ConstraintAnchor> dependents = null;
    private boolean hasFinalValue;
    /**
     * Only meaningful while hasFinalValue is true; getFinalValue reports 0 otherwise.
     */
    private int resolvedOffset;
    public final Type2 type;
    public int margin = 0;
    /**
     * Replaces margin when the target's owner has visibility 8; -1 means unset.
     */
    int goneMargin = -1;
    public final LayoutWidget owner;
    BaseItemViewHolder resolutionNode;
    public ConstraintAnchor target;

    public enum Type2 {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        BASELINE,
        CENTER,
        CENTER_X,
        CENTER_Y
    }

    public ConstraintAnchor(LayoutWidget layoutWidget, Type2 type) {
        this.owner = layoutWidget;
        this.type = type;
    }

    /**
     * Connects with no gone margin (-1) and keeps the type compatibility check.
     */
    public boolean connect(ConstraintAnchor connectAnchor, int i) {
        return connect(connectAnchor, i, -1, false);
    }

    public boolean connect(ConstraintAnchor connectAnchor, int i, int i2, boolean forceConnect) {
        // A null target disconnects, clears margins and any resolved value, and still reports
        // success.
        if (connectAnchor == null) {
            reset();
            return true;
        } else if (!forceConnect && !isConnectionAllowed(connectAnchor)) {
            return false;
        } else {
            this.target = connectAnchor;
            if (this.target.dependents == null) {
                this.target.dependents = new HashSet<>();
            }
            HashSet<ConstraintAnchor> dependents = this.target.dependents;
            if (dependents != null) {
                dependents.add(this);
            }

            // Margins of zero or below are stored as 0, so -8 becomes 0; the gone margin is stored
            // as given, including -1.
            if (i > 0) {
                this.margin = i;
            } else {
                this.margin = 0;
            }
            this.goneMargin = i2;
            return true;
        }
    }

    /**
     * Hands each dependent's owner widget to WidgetSolver with the same arguments, in the
     * HashSet's unspecified iteration order.
     */
    public void addDependentsToSolver(int i, ArrayList<SolverRow> rows, SolverRow solverRow) {
        HashSet<ConstraintAnchor> anchors = this.dependents;
        if (anchors != null) {
            Iterator it = anchors.iterator();
            while (it.hasNext()) {
                WidgetSolver.addToSolver(((ConstraintAnchor) it.next()).owner, i, rows, solverRow);
            }
        }
    }

    public HashSet<ConstraintAnchor> getDependents() {
        return this.dependents;
    }

    public int getFinalValue() {
        if (this.hasFinalValue) {
            return this.resolvedOffset;
        }
        return 0;
    }

    /**
     * A hidden owner (visibility 8) contributes no margin. Otherwise goneMargin replaces margin
     * only when it is set, a target exists and the target's owner is hidden; for example, margin
     * 16 and goneMargin 4 with a hidden target owner give 4.
     */
    public int getMargin() {
        if (this.owner.getVisibility() == 8) {
            return 0;
        }
        if (this.goneMargin <= -1 || this.target == null || this.target.owner.getVisibility() != 8) {
            return this.margin;
        }
        return this.goneMargin;
    }

    /**
     * Returns the opposite side on the same widget, such as LEFT to right and TOP to bottom;
     * center, baseline and NONE anchors have no opposite and return null.
     */
    public final ConstraintAnchor getSideAnchor() {
        switch (this.type) {
            case CENTER:
            case BASELINE:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            case LEFT:
                return this.owner.rightAnchor;
            case RIGHT:
                return this.owner.leftAnchor;
            case TOP:
                return this.owner.bottomAnchor;
            case BOTTOM:
                return this.owner.topAnchor;
            default:
                throw new AssertionError(this.type.name());
        }
    }

    public LayoutWidget getOwner() {
        return this.owner;
    }

    public BaseItemViewHolder getResolutionNode() {
        return this.resolutionNode;
    }

    public ConstraintAnchor getTarget() {
        return this.target;
    }

    public Type2 getType() {
        return this.type;
    }

    /**
     * True when some dependent's opposite side has its own target.
     */
    public boolean hasConnectedDependents() {
        HashSet<ConstraintAnchor> anchors = this.dependents;
        if (anchors == null) {
            return false;
        }
        Iterator it = anchors.iterator();
        while (it.hasNext()) {
            if (((ConstraintAnchor) it.next()).getSideAnchor().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDependents() {
        HashSet<ConstraintAnchor> anchors = this.dependents;
        if (anchors == null) {
            return false;
        }
        return anchors.size() > 0;
    }

    public boolean hasFinalValue() {
        return this.hasFinalValue;
    }

    public boolean isConnected() {
        return this.target != null;
    }

    public boolean isConnectionAllowed(ConstraintAnchor from) {
        boolean z = true;
        if (from == null) {
            return false;
        }
        Type2 fromType = from.getType();
        // Two anchors of the same type always pair, except that BASELINE also requires both owners
        // to report a baseline.
        if (fromType == this.type) {
            if (this.type != Type2.BASELINE || (from.getOwner().hasBaseline() && getOwner().hasBaseline())) {
                return true;
            }
            return false;
        }
        // CENTER accepts every other type except BASELINE, CENTER_X and CENTER_Y. Horizontal sides
        // accept only LEFT or RIGHT, and vertical sides only TOP or BOTTOM, with CENTER_X or
        // CENTER_Y also allowed when the source owner is a VideoListItem. BASELINE, CENTER_X,
        // CENTER_Y and NONE accept no other type.
        switch (this.type) {
            case CENTER:
                if (!(fromType == Type2.BASELINE || fromType == Type2.CENTER_X || fromType == Type2.CENTER_Y)) {
                    return true;
                }
                return false;
            case LEFT:
            case RIGHT:
                boolean z2 = fromType == Type2.LEFT || fromType == Type2.RIGHT;
                if (from.getOwner() instanceof VideoListItem) {
                    if (!(z2 || fromType == Type2.CENTER_X)) {
                        z = false;
                    }
                } else {
                    z = z2;
                }
                return z;
            case TOP:
            case BOTTOM:
                boolean z3 = fromType == Type2.TOP || fromType == Type2.BOTTOM;
                if (from.getOwner() instanceof VideoListItem) {
                    if (!(z3 || fromType == Type2.CENTER_Y)) {
                        z = false;
                    }
                } else {
                    z = z3;
                }
                return z;
            case BASELINE:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return false;
            default:
                throw new AssertionError(this.type.name());
        }
    }

    /**
     * Removes this anchor from its target's dependents and drops that set once it is empty, then
     * discards this anchor's own dependents set; anchors that targeted this one keep their target
     * field.
     */
    public void reset() {
        if (this.target != null && this.target.dependents != null) {
            this.target.dependents.remove(this);
            if (this.target.dependents.size() == 0) {
                this.target.dependents = null;
            }
        }
        this.dependents = null;
        this.target = null;
        this.margin = 0;
        this.goneMargin = -1;
        this.hasFinalValue = false;
        this.resolvedOffset = 0;
    }

    /**
     * Clears only the resolved value and leaves the connection and margins unchanged.
     */
    public void resetFinalResolution() {
        this.hasFinalValue = false;
        this.resolvedOffset = 0;
    }

    public void createResolutionNode(LinearSystem system) {
        // Reuses an existing node by resetting it instead of allocating a new one.
        if (this.resolutionNode == null) {
            this.resolutionNode = new BaseItemViewHolder(BaseItemViewHolder.Restriction.UNRESTRICTED, null);
        } else {
            this.resolutionNode.reset();
        }
    }

    public void setFinalValue(int i) {
        this.resolvedOffset = i;
        this.hasFinalValue = true;
    }

    @Override
    public String toString() {
        return this.owner.getDebugName() + ":" + this.type.toString();
    }

    /**
     * Has no effect while unconnected, so it must be called after connect.
     */
    public void setGoneMargin(int goneMargin) {
        if (isConnected()) {
            this.goneMargin = goneMargin;
        }
    }
}
