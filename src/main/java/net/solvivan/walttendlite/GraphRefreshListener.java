/*
 * Click handler that only forwards the click to the graph view's exportImage method, passing on
 * neither the clicked view nor any state.
 */
package net.solvivan.walttendlite;

import android.view.View;

final class GraphRefreshListener implements View.OnClickListener {
    final WalttendGraphView graphView;

    GraphRefreshListener(WalttendGraphView graphView) {
        super();
        this.graphView = graphView;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        graphView.exportImage();
    }
}
