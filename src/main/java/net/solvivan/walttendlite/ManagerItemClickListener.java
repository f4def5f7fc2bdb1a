/*
 * When a counter row is tapped, stores its position in the adapter and opens dialog 1 for an
 * active counter or dialog 2 for a stopped one. Storing the position first makes the dialog's
 * actions target this row.
 */
package net.solvivan.walttendlite;

import android.view.View;
import android.widget.AdapterView;

final class ManagerItemClickListener implements AdapterView.OnItemClickListener {
    final WalttendManager manager;

    ManagerItemClickListener(WalttendManager manager) {
        super();
        this.manager = manager;
    }

    /* (非 Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordItem record = manager.adapter.getItem(position);
        manager.adapter.setSelectedPosition(position);
        if (record.active) {
            manager.showDialog(1);
        } else {
            manager.showDialog(2);
        }
    }
}
