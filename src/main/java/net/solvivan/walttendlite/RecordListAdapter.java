/*
 * Array adapter for counter rows that also remembers which row was last tapped. getView recycles
 * row views through a RecordViewHolder kept in the view tag, and it links the row's views to the
 * item. Later RecordItem.update calls then redraw the visible row directly.
 */
package net.solvivan.walttendlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.ViewIds;

final class RecordListAdapter extends ArrayAdapter<RecordItem> {
    final WalttendManager manager;
    private final LayoutInflater inflater;
    /**
     * -1 means no selection. ManagerItemClickListener sets it and ManagerActionListener reads it.
     */
    private int selectedPosition = -1;

    public RecordListAdapter(WalttendManager manager, Context context) {
        // A layout resource id of 0 is passed because getView inflates its own row layout.
        super(context, 0);
        this.manager = manager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /* (非 Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RecordItem item = getItem(position);
        View view = null;
        RecordViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(LayoutIds.recordItem, parent, false);
            holder = new RecordViewHolder();
            holder.timeView = (TextView) view.findViewById(ViewIds.recordTimeText);
            holder.countView = (TextView) view.findViewById(ViewIds.recordCountText);
            holder.icon = (ImageView) view.findViewById(ViewIds.recordIcon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecordViewHolder) view.getTag();
        }
        // The identity check detaches the earlier item only if it still points at this row's
        // views. If it has moved to another row since, its new views stay attached.
        if (holder.item != null && holder.item.timeView == holder.timeView) {
            // the row shows another item now: the earlier one lets go of its views
            holder.item.timeView = null;
            holder.item.countView = null;
            holder.item.icon = null;
        }
        // Linking both ways lets the next reuse of this row find this item and detach it.
        holder.item = item;
        item.timeView = holder.timeView;
        item.countView = holder.countView;
        item.icon = holder.icon;
        item.updateViews();
        return view;
    }
}
