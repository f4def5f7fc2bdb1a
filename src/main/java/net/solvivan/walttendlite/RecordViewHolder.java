/*
 * Caches one row's views and the item currently bound to them; it is stored as the row view's tag.
 */
package net.solvivan.walttendlite;

import android.widget.ImageView;
import android.widget.TextView;

final class RecordViewHolder {
    TextView timeView;
    TextView countView;
    ImageView icon;
    RecordItem item;
}
