/*
 * Positions one orientation-bearing widget along a single axis by linking its node h into the
 * dependency graph. The constructor reads the widget's orientation. d() then attaches h to the
 * start or end node of the horizontal or vertical run reached through b_3.layoutRuns: the start
 * margin wins, the end margin is stored negated, and with neither margin h.b is set. a() later
 * resolves h as the first linked node's value times the widget's ratio. e() copies the resolved
 * h.g back to the widget as its start or end position.
 */
package unnamed;

class DimensionRun extends e3 {
    public DimensionRun(LayoutWidget layoutWidget) {
        super(layoutWidget);
        // Both axis runs of the widget are reset through f() before this run takes its
        // orientation.
        layoutWidget.horizontalRun.f();
        layoutWidget.verticalRun.f();
        this.f = ((VideoListItem) layoutWidget).getOrientation();
    }

    /**
     * Links in both directions: the node joins h.k, and h joins that node's l list.
     */
    private void addTarget(u2 dependencyNode) {
        this.h.k.add(dependencyNode);
        dependencyNode.l.add(this.h);
    }

    @Override
    public void a(ResolutionDependency resolutionDependency) {
        u2 dependencyNode = this.h;
        // The ratio path runs only when h.c is set and h.j is not. h.l.get(0) is the node that d()
        // linked first. Adding 0.5 before the int cast rounds non-negative results half up, so
        // g=1001 with ratio 0.5 gives 500.5+0.5, which becomes 501.
        if (dependencyNode.c && !dependencyNode.j) {
            u2 dependencyNode2 = dependencyNode.l.get(0);
            VideoListItem floatingGuide = (VideoListItem) this.b_3;
            this.h.d((int) ((dependencyNode2.g * floatingGuide.getRatio()) + 0.5f));
        }
    }

    @Override
    void d() {
        VideoListItem floatingGuide = (VideoListItem) this.b_3;
        int startMargin = floatingGuide.getStartMargin();
        int endMargin = floatingGuide.getEndMargin();
        // The ratio is read here but the result is discarded.
        floatingGuide.getRatio();
        // Orientation 1 uses the horizontal run's nodes and any other value uses the vertical
        // run's nodes. A margin of -1 means the margin is unset.
        if (floatingGuide.getOrientation() == 1) {
            if (startMargin != -1) {
                this.h.l.add(this.b_3.layoutRuns.horizontalRun.h);
                this.b_3.layoutRuns.horizontalRun.h.k.add(this.h);
                this.h.f = startMargin;
            } else if (endMargin != -1) {
                this.h.l.add(this.b_3.layoutRuns.horizontalRun.i);
                this.b_3.layoutRuns.horizontalRun.i.k.add(this.h);
                // The end margin is negated, so h sits that many units before the end node. An end
                // margin of 16 gives an offset of -16.
                this.h.f = -endMargin;
            } else {
                // With neither margin set, h is flagged through b and linked to the end node with
                // no offset assigned.
                this.h.b = true;
                this.h.l.add(this.b_3.layoutRuns.horizontalRun.i);
                this.b_3.layoutRuns.horizontalRun.i.k.add(this.h);
            }
            // The widget's own horizontalRun nodes h and i become dependents of this node, so they
            // are revisited once it resolves.
            addTarget(this.b_3.horizontalRun.h);
            addTarget(this.b_3.horizontalRun.i);
            return;
        }
        if (startMargin != -1) {
            this.h.l.add(this.b_3.layoutRuns.verticalRun.h);
            this.b_3.layoutRuns.verticalRun.h.k.add(this.h);
            this.h.f = startMargin;
        } else if (endMargin != -1) {
            this.h.l.add(this.b_3.layoutRuns.verticalRun.i);
            this.b_3.layoutRuns.verticalRun.i.k.add(this.h);
            this.h.f = -endMargin;
        } else {
            this.h.b = true;
            this.h.l.add(this.b_3.layoutRuns.verticalRun.i);
            this.b_3.layoutRuns.verticalRun.i.k.add(this.h);
        }
        addTarget(this.b_3.verticalRun.h);
        addTarget(this.b_3.verticalRun.i);
    }

    @Override
    public void e() {
        // Orientation 1 writes the value as the start position; any other orientation writes it as
        // the end position.
        if (((VideoListItem) this.b_3).getOrientation() == 1) {
            this.b_3.setPositionStart(this.h.g);
        } else {
            this.b_3.setPositionEnd(this.h.g);
        }
    }

    @Override
    void f() {
        this.h.c();
    }

    @Override
    boolean m() {
        // Always reports false.
        return false;
    }
}
