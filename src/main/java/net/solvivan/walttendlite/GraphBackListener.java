/*
 * Click handler that moves the graph view's calendar back one period and redraws the chart. The
 * chart spinner picks the period: position 2 steps a week, position 3 a month, and any other
 * position a day.
 */
package net.solvivan.walttendlite;

import android.view.View;

import java.util.Calendar;

/** 日付を戻すリスナ */
final class GraphBackListener implements View.OnClickListener {
    final WalttendGraphView graphView;

    GraphBackListener(WalttendGraphView graphView) {
        super();
        this.graphView = graphView;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        int field = Calendar.DATE;
        switch (graphView.chartSpinner.getSelectedItemPosition()) {
        case 2:
            field = Calendar.WEEK_OF_MONTH;
            break;
        case 3:
            field = Calendar.MONTH;
            break;
        default:
            break;
        }
        graphView.calendar.add(field, -1);
        graphView.refreshChart();
    }
}
