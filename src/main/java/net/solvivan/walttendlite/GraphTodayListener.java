/*
 * Click handler that jumps the graph view back to the present. It replaces its calendar with a
 * fresh GregorianCalendar for the current moment, then redraws the chart. Any holder of the old
 * calendar object keeps the old date.
 */
package net.solvivan.walttendlite;

import android.view.View;

import java.util.GregorianCalendar;

/** 日付をリセットするリスナ */
final class GraphTodayListener implements View.OnClickListener {
    final WalttendGraphView graphView;
    GraphTodayListener(WalttendGraphView graphView) {
        super();
        this.graphView = graphView;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        graphView.calendar = new GregorianCalendar();
        graphView.refreshChart();
    }
}
