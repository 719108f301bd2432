/*
 * Lays out the widgets in gridCells as constraint chains or as a grid, choosing by packMode when
 * layoutChildren runs. Mode 0 lays out only the first ChainLayout in chains, mode 1 lays out every
 * chain in list order, and mode 2 builds a grid from the head widgets in rowWidgets and
 * columnWidgets plus the dimensions array. The margins, biases, gaps and styles are shared
 * settings that each chain reads through its owner reference, and copyFrom copies them between
 * helpers. Each pass resets the widgets it touches before connecting them.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class GridLayoutHelper extends HelperLayoutWidget {
    private LayoutWidget[] gridCells;

    /**
     * -1 marks a margin as unset; for rightMargin, startMargin, bottomMargin and endMargin the
     * chain code tests for -1 and then falls back to leftMargin or topMargin with the plain bias.
     */
    private int leftMargin = -1;
    private int topMargin = -1;
    private int rightMargin = -1;
    private int bottomMargin = -1;
    private int startMargin = -1;
    private int endMargin = -1;

    /**
     * Biases start at the centre, 0.5; which one a chain's first cell gets depends on the margin
     * override chosen in layoutChain.
     */
    private float horizontalBias = 0.5f;
    private float verticalBias = 0.5f;
    private float startBias = 0.5f;
    private float endBias = 0.5f;
    private float rtlBias = 0.5f;
    private float rtlVerticalBias = 0.5f;

    private int horizontalGap = 0;

    private int verticalGap = 0;

    /**
     * Cross-axis alignment in vertical chains: 0 aligns to the head's left (right under RTL), 1 to
     * the opposite side, 2 to both sides, and for a single chain without RTL 2 stretches to the
     * chain anchors instead.
     */
    private int horizontalStyle = 2;

    /**
     * Cross-axis alignment in horizontal chains: 0 aligns tops to the head, 1 bottoms, 3 baselines
     * to a chained reference widget when the conditions hold, and anything else both edges, to the
     * chain anchors for a single chain.
     */
    private int verticalStyle = 2;

    /**
     * Any value other than 0, 1 or 2 makes layoutChildren connect nothing and go straight to
     * updateLayout.
     */
    private int packMode = 0;

    private int pivotIndex = -1;

    /**
     * Cell numbering for the grid: 0 fills gridCells row by row (row * columns + column), 1 column
     * by column (column * rows + row); with 3 columns and 2 rows, column 1 row 1 is cell 4 in mode
     * 0 and cell 3 in mode 1.
     */
    private int orderMode = 0;

    private ArrayList<ChainLayout> chains = new ArrayList<>();

    /**
     * Head widget per row; the row loop chains these, and every other cell in a row takes its top
     * and bottom from that row's head.
     */
    private LayoutWidget[] rowWidgets = null;

    private LayoutWidget[] columnWidgets = null;

    /**
     * dimensions[0] is the column count and dimensions[1] the row count.
     */
    private int[] dimensions = null;

    // Number of entries of gridCells in use
    private int count = 0;

    /**
     * Returns without touching anything unless dimensions and both head arrays are set; otherwise
     * it resets the first count cells before any connection is made.
     */
    private void applyGridLayout(boolean isRtl) {
        if (dimensions == null || columnWidgets == null || rowWidgets == null) {
            return;
        }

        for (int i = 0; i < count; i++) {
            gridCells[i].reset();
        }

        int columnsCount = dimensions[0];
        int rowsCount = dimensions[1];

        // Chain the column heads to each other and to this helper
        LayoutWidget previousWidget = null;
        for (int i = 0; i < columnsCount; i++) {
            // Under RTL the loop walks columns from the last, so with 3 columns i = 0 picks column
            // 2, and that column is tied to this helper's left edge.
            int column = isRtl ? columnsCount - i - 1 : i;
            LayoutWidget headLayoutWidget = columnWidgets[column];
            // Skipped heads (null or GONE) leave previousWidget unchanged, so the next head links
            // past the gap; if the head at i == 0 is skipped, no head is tied to the left edge,
            // and the row loop below works the same way.
            if (headLayoutWidget == null) {
                continue;
            }
            if (headLayoutWidget.getVisibility() == View.GONE) {
                continue;
            }
            if (i == 0) {
                headLayoutWidget.connect(headLayoutWidget.left, left, getLeftMargin());
                headLayoutWidget.setHorizontalMargin(leftMargin);
                headLayoutWidget.setHorizontalBias(horizontalBias);
            }
            if (i == columnsCount - 1) {
                headLayoutWidget.connect(headLayoutWidget.right, right, getRightMargin());
            }
            if (previousWidget != null) {
                headLayoutWidget.connect(headLayoutWidget.left, previousWidget.right, horizontalGap);
                previousWidget.connect(previousWidget.right, headLayoutWidget.left, 0);
            }
            previousWidget = headLayoutWidget;
        }

        // Chain the row heads to each other and to this helper
        previousWidget = null;
        for (int i = 0; i < rowsCount; i++) {
            LayoutWidget headLayoutWidget = rowWidgets[i];
            if (headLayoutWidget == null) {
                continue;
            }
            if (headLayoutWidget.getVisibility() == View.GONE) {
                continue;
            }
            if (i == 0) {
                headLayoutWidget.connect(headLayoutWidget.top, top, getTopMargin());
                headLayoutWidget.setVerticalMargin(topMargin);
                headLayoutWidget.setVerticalBias(verticalBias);
            }
            if (i == rowsCount - 1) {
                headLayoutWidget.connect(headLayoutWidget.bottom, bottom, getBottomMargin());
            }
            if (previousWidget != null) {
                headLayoutWidget.connect(headLayoutWidget.top, previousWidget.bottom, verticalGap);
                previousWidget.connect(previousWidget.bottom, headLayoutWidget.top, 0);
            }
            previousWidget = headLayoutWidget;
        }

        // Align every cell with the heads of its column and row
        for (int i = 0; i < columnsCount; i++) {
            for (int j = 0; j < rowsCount; j++) {
                int cell = j * columnsCount + i;
                if (orderMode == 1) {
                    cell = i * rowsCount + j;
                }
                // Slots past the end of gridCells are skipped, so a 3x3 grid holding 7 widgets
                // leaves cells 7 and 8 empty.
                if (cell >= gridCells.length) {
                    continue;
                }
                LayoutWidget widget = gridCells[cell];
                if (widget == null) {
                    continue;
                }
                if (widget.getVisibility() == View.GONE) {
                    continue;
                }
                LayoutWidget leftWidget = columnWidgets[i];
                LayoutWidget rightWidget = columnWidgets[i];
                LayoutWidget topWidget = rowWidgets[j];
                LayoutWidget bottomWidget = rowWidgets[j];
                // A head is not connected to itself; other cells take both horizontal edges from
                // their column head and both vertical edges from their row head, so they span its
                // size.
                if (widget != leftWidget) {
                    widget.connect(widget.left, leftWidget.left, 0);
                    widget.connect(widget.right, rightWidget.right, 0);
                }
                if (widget != topWidget) {
                    widget.connect(widget.top, topWidget.top, 0);
                    widget.connect(widget.bottom, bottomWidget.bottom, 0);
                }
            }
        }
    }

    @Override
    public void layoutChildren(SolverSystem container, boolean isRtl) {
        super.layoutChildren(container, isRtl);

        // The isRtl argument is replaced by the parent's own RTL flag, or false with no parent;
        // the parent must be a LayoutContainer or the cast throws ClassCastException.
        isRtl = (getParent() != null && ((LayoutContainer) getParent()).isRtl());
        switch (packMode) {
        case 0: {
            if (chains.size() > 0) {
                // The first chain is passed as number 0 and as last, so layoutChain treats it as a
                // single chain spanning both anchors.
                chains.get(0).layoutChain(isRtl, 0, true);
            }
            break;
        }
        case 1: {
            int chainSize = chains.size();
            for (int i = 0; i < chainSize; i++) {
                ChainLayout chain = chains.get(i);
                // Chains are numbered by list position and only the final one gets last = true, so
                // only it connects to the end anchor; with one chain this matches mode 0.
                chain.layoutChain(isRtl, i, i == chainSize - 1);
            }
            break;
        }
        case 2 :
            applyGridLayout(isRtl);
            break;
        }

        updateLayout(false );
    }

    @Override
    public void copyFrom(LayoutWidget src, HashMap<LayoutWidget, LayoutWidget> map) {
        super.copyFrom(src, map);
        // src must be a GridLayoutHelper or the cast throws; only the settings are copied, not
        // gridCells, chains, head arrays, dimensions or count.
        GridLayoutHelper srcGrid = (GridLayoutHelper) src;

        leftMargin = srcGrid.leftMargin;
        topMargin = srcGrid.topMargin;
        rightMargin = srcGrid.rightMargin;
        bottomMargin = srcGrid.bottomMargin;
        startMargin = srcGrid.startMargin;
        endMargin = srcGrid.endMargin;
        horizontalBias = srcGrid.horizontalBias;
        verticalBias = srcGrid.verticalBias;
        startBias = srcGrid.startBias;
        endBias = srcGrid.endBias;
        rtlBias = srcGrid.rtlBias;
        rtlVerticalBias = srcGrid.rtlVerticalBias;
        horizontalGap = srcGrid.horizontalGap;
        verticalGap = srcGrid.verticalGap;
        horizontalStyle = srcGrid.horizontalStyle;
        verticalStyle = srcGrid.verticalStyle;
        packMode = srcGrid.packMode;
        pivotIndex = srcGrid.pivotIndex;
        orderMode = srcGrid.orderMode;
    }

    /**
     * One line of consecutive cells from gridCells, chainCount entries from firstIndex, with its
     * own anchors, offsets and margins; owner supplies the shared settings and the cell array.
     */
    private class ChainLayout {
        // Orientation of the chain: 0 lays the widgets out side by side
        private int style;
        /**
         * The head takes the chain's cross-axis connections and margin, and other cells align to
         * it according to the owner's style.
         */
        private LayoutWidget head;
        private WidgetAnchor leftAnchor;
        private WidgetAnchor rightAnchor;
        private WidgetAnchor topAnchor;
        private WidgetAnchor bottomAnchor;
        /**
         * startOffset and endOffset pad the horizontal connections and startMargin and endMargin
         * the vertical ones, whichever way the chain runs.
         */
        private int startOffset;
        private int startMargin;
        private int endOffset;
        private int endMargin;
        // Index of the first widget of this chain in gridCells
        private int firstIndex;
        /**
         * Number of cells in this chain; every loop stops early at owner.count.
         */
        private int chainCount;

        GridLayoutHelper owner;

        /**
         * Rebuilds the connections of the widgets in this chain.
         */
        public void layoutChain(boolean isRtl, int chainNumber, boolean last) {
            ChainLayout chain = this;
            LayoutWidget widget;
            final int count = chain.chainCount;
            // Resets the chain's cells first; this happens even when count is 0 or there is no
            // head, in which case the method then returns with them unconnected.
            for (int i = 0; i < count; i++) {
                if (chain.firstIndex + i >= owner.count) {
                    break;
                }
                widget = owner.gridCells[chain.firstIndex + i];
                if (widget == null) {
                    continue;
                }
                widget.reset();
            }
            if (count == 0) {
                return;
            }
            if (chain.head == null) {
                return;
            }

            // A first chain that is also the last one spans the whole anchors
            boolean singleChain = last && chainNumber == 0;

            // Finds the first and last visible widgets in the chain
            int firstVisibleWidget = -1;
            int lastVisibleWidget = -1;
            // Positions are recorded as loop positions i, which under RTL count from the chain's
            // end: count 4 under RTL with offsets 0 and 1 visible gives firstVisibleWidget 2 and
            // lastVisibleWidget 3; with nothing visible both stay -1.
            for (int i = 0; i < count; i++) {
                int j = i;
                if (isRtl) {
                    // Reverse the order for right-to-left layouts
                    j = count - 1 - j;
                }
                if (chain.firstIndex + j >= owner.count) {
                    break;
                }
                widget = owner.gridCells[chain.firstIndex + j];
                if (widget.getVisibility() == View.VISIBLE) {
                    if (firstVisibleWidget == -1) {
                        firstVisibleWidget = i;
                    }
                    lastVisibleWidget = i;
                }
            }

            if (chain.style == 0) {
                LayoutWidget previous = null;
                widget = chain.head;
                widget.setVerticalMargin(owner.topMargin);

                // Chains after the first add verticalGap to the head's top margin: startMargin 8
                // and verticalGap 4 give 8 for chain 0 and 12 for chain 1.
                int marginStart = chain.startMargin;
                if (chainNumber > 0) {
                    marginStart += owner.verticalGap;
                }
                widget.top.connect(chain.rightAnchor, marginStart);
                if (last) {
                    widget.bottom.connect(chain.bottomAnchor, chain.endMargin);
                }
                // A later chain also connects the bottom of rightAnchor's owner to this head's
                // top, so the link between chains runs both ways.
                if (chainNumber > 0) {
                    chain.rightAnchor.owner.bottom.connect(widget.top, 0);
                }
                LayoutWidget baseReferent = widget;

                // Use the first widget that is in a chain as the baseline reference
                if (owner.verticalStyle == 3 && !widget.isInChain()) {
                    // Runs only when verticalStyle is 3 and the head is not in a chain; the first
                    // chained cell in visit order becomes baseReferent, otherwise the head stays.
                    for (int i = 0; i < count; i++) {
                        int j = i;
                        if (isRtl) {
                            // Reverse the order for right-to-left layouts
                            j = count - 1 - j;
                        }
                        if (chain.firstIndex + j >= owner.count) {
                            break;
                        }
                        widget = owner.gridCells[chain.firstIndex + j];
                        if (widget.isInChain()) {
                            baseReferent = widget;
                            break;
                        }
                    }
                }

                for (int i = 0; i < count; i++) {
                    int j = i;
                    if (isRtl) {
                        // Reverse the order for right-to-left layouts
                        j = count - 1 - j;
                    }

                    if (chain.firstIndex + j >= owner.count) {
                        break;
                    }
                    widget = owner.gridCells[chain.firstIndex + j];
                    if (i == 0) {
                        widget.connect(widget.left, chain.leftAnchor, chain.startOffset);
                    }
                    // j == 0 is the chain's first cell by position whatever the direction: it gets
                    // rightMargin with startBias when the chain starts at cell 0 and rightMargin
                    // is set, else startMargin with rtlBias for the last chain when startMargin is
                    // set, else leftMargin with horizontalBias.
                    if (j == 0) {
                        int leftMargin = owner.leftMargin;
                        float bias = owner.horizontalBias;
                        if (chain.firstIndex == 0 && owner.rightMargin != -1) {
                            leftMargin = owner.rightMargin;
                            bias = owner.startBias;
                        } else if (last && owner.startMargin != -1) {
                            leftMargin = owner.startMargin;
                            bias = owner.rtlBias;
                        }
                        widget.setHorizontalMargin(leftMargin);
                        widget.setHorizontalBias(bias);
                    }
                    if (i == count - 1) {
                        widget.connect(widget.right, chain.topAnchor, chain.endOffset);
                    }
                    // Consecutive cells are linked both ways, forward with horizontalGap and back
                    // with 0; gone margins are set only at the first visible cell and on the link
                    // just past the last visible one, using the chain's start and end offsets.
                    if (previous != null) {
                        widget.left.connect(previous.right, owner.horizontalGap);
                        if (i == firstVisibleWidget) {
                            widget.left.setGoneMargin(chain.startOffset);
                        }
                        previous.right.connect(widget.left, 0);
                        if (i == lastVisibleWidget + 1) {
                            previous.right.setGoneMargin(chain.endOffset);
                        }
                    }
                    if (widget != chain.head) {
                        if (owner.verticalStyle == 3
                                && baseReferent.isInChain()
                                && widget != baseReferent
                                && widget.isInChain()) {
                            widget.baseline.connect(baseReferent.baseline, 0);
                        } else {
                            switch (owner.verticalStyle) {
                                case 0:
                                    widget.top.connect(chain.head.top, 0);
                                    break;
                                case 1:
                                    widget.bottom.connect(chain.head.bottom, 0);
                                    break;
                                default:
                                    if (singleChain) {
                                        widget.top.connect(chain.rightAnchor, chain.startMargin);
                                        widget.bottom.connect(chain.bottomAnchor, chain.endMargin);
                                    } else {
                                        widget.top.connect(chain.head.top, 0);
                                        widget.bottom.connect(chain.head.bottom, 0);
                                    }
                                    break;
                            }
                        }
                    }

                    previous = widget;
                }
            } else {
                // Vertical chain: mirrors the horizontal case with the axes swapped, but cells are
                // visited in array order; RTL only decides which side the head attaches to and how
                // the cross-axis alignment flips.
                LayoutWidget previous = null;
                widget = chain.head;
                widget.setHorizontalMargin(owner.leftMargin);

                // Chains after the first add horizontalGap to the head's side margin, so vertical
                // chains sit next to each other with a gap.
                int marginStart = chain.startOffset;
                if (chainNumber > 0) {
                    marginStart += owner.horizontalGap;
                }
                // Under RTL the head starts from topAnchor on its right and, for the last chain,
                // ends at leftAnchor; the backward link then comes from topAnchor's owner.
                if (isRtl) {
                    widget.right.connect(chain.topAnchor, marginStart);
                    if (last) {
                        widget.left.connect(chain.leftAnchor, chain.endOffset);
                    }
                    if (chainNumber > 0) {
                        chain.topAnchor.owner.left.connect(widget.right, 0);
                    }
                } else {
                    widget.left.connect(chain.leftAnchor, marginStart);
                    if (last) {
                        widget.right.connect(chain.topAnchor, chain.endOffset);
                    }
                    if (chainNumber > 0) {
                        chain.leftAnchor.owner.right.connect(widget.left, 0);
                    }
                }
                for (int i = 0; i < count; i++) {
                    if (chain.firstIndex + i >= owner.count) {
                        break;
                    }
                    widget = owner.gridCells[chain.firstIndex + i];
                    if (i == 0) {
                        widget.connect(widget.top, chain.rightAnchor, chain.startMargin);
                        int topMargin = owner.topMargin;
                        float bias = owner.verticalBias;
                        // Mirrors the horizontal choice: bottomMargin with endBias for a chain
                        // starting at cell 0, endMargin with rtlVerticalBias for the last chain,
                        // else topMargin with verticalBias, where -1 means unset.
                        if (chain.firstIndex == 0 && owner.bottomMargin != -1) {
                            topMargin = owner.bottomMargin;
                            bias = owner.endBias;
                        } else if (last && owner.endMargin != -1) {
                            topMargin = owner.endMargin;
                            bias = owner.rtlVerticalBias;
                        }
                        widget.setVerticalMargin(topMargin);
                        widget.setVerticalBias(bias);
                    }
                    if (i == count - 1) {
                        widget.connect(widget.bottom, chain.bottomAnchor, chain.endMargin);
                    }
                    if (previous != null) {
                        widget.top.connect(previous.bottom, owner.verticalGap);
                        if (i == firstVisibleWidget) {
                            widget.top.setGoneMargin(chain.startMargin);
                        }
                        previous.bottom.connect(widget.top, 0);
                        if (i == lastVisibleWidget + 1) {
                            previous.bottom.setGoneMargin(chain.endMargin);
                        }
                    }
                    if (widget != chain.head) {
                        if (isRtl) {
                            switch (owner.horizontalStyle) {
                                case 0:
                                    widget.right.connect(chain.head.right, 0);
                                    break;
                                case 1:
                                    widget.left.connect(chain.head.left, 0);
                                    break;
                                case 2:
                                    widget.left.connect(chain.head.left, 0);
                                    widget.right.connect(chain.head.right, 0);
                                    break;
                            }
                        } else {
                            switch (owner.horizontalStyle) {
                                case 0:
                                    widget.left.connect(chain.head.left, 0);
                                    break;
                                case 1:
                                    widget.right.connect(chain.head.right, 0);
                                    break;
                                case 2:
                                    if (singleChain) {
                                        widget.left.connect(chain.leftAnchor, chain.startOffset);
                                        widget.right.connect(chain.topAnchor, chain.endOffset);
                                    } else {
                                        widget.left.connect(chain.head.left, 0);
                                        widget.right.connect(chain.head.right, 0);
                                    }
                                    break;
                            }
                        }
                    }
                    previous = widget;
                }
            }
        }
    }
}
