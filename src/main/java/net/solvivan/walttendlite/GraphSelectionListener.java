/*
 * Redraws the graph view's chart whenever the chart spinner's selection changes, so the newly
 * chosen aggregation shows at once. The calendar position stays where it was, and losing the
 * selection does nothing.
 */
package net.solvivan.walttendlite;

import android.view.View;
import android.widget.AdapterView;

/** 集計項目の選択肢が変更された際に実行されるリスナ */
final class GraphSelectionListener implements AdapterView.OnItemSelectedListener {
    final WalttendGraphView graphView;

    GraphSelectionListener(WalttendGraphView graphView) {
        super();
        this.graphView = graphView;
    }

    /* (非 Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position and id are ignored here; only the redraw is requested.
        graphView.refreshChart();
    }

    /* (非 Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // no operation
    }
}
