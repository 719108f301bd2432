/*
 * Mutable scroll and span bookkeeping that same-package code reads and writes directly; public
 * getters expose only the span start and end, the offset and the row count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ScrollState {
	final List<Span> spans = new ArrayList<>();
	int lastIndex;
	int offset = 0;
	int index;
	int count;
	boolean pending;
	int spanStart = 0;
	int spanEnd;
	Span span;
	int start;
	int end;
	int[] offsets = null;
	int rowCount;

	public int getSpanEnd() {
		return spanEnd;
	}

	public int getSpanStart() {
		return spanStart;
	}

	public int getOffset() {
		return offset;
	}

	public int getRowCount() {
		return rowCount;
	}
}
