/*
 * Holds one counter's last time, count and running state, and mirrors them into whichever row
 * views are attached. update stores only the fields whose value differs and redraws only those; it
 * skips null views, so a detached item still keeps its data. updateViews redraws all three fields
 * and needs every view set.
 */
package net.solvivan.walttendlite;

import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.solvivan.res.Drawables;

final class RecordItem {
    long time;
    int count;
    boolean active;
    TextView timeView;
    TextView countView;
    private SimpleDateFormat timeFormat;
    ImageView icon;

    RecordItem() {
        // The format shows month, day and time without a year. A new item starts active, so it
        // shows the active icon until update says otherwise.
        timeFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
        active = true;
    }

    final void updateViews() {
        timeView.setText(timeFormat.format(new Date(time)));
        countView.setText(String.valueOf(count));
        if (active) {
            icon.setImageResource(Drawables.active);
        } else {
            icon.setImageResource(Drawables.inactive);
        }
    }

    final void update(long time, int count, boolean active) {
        if (this.time != time) {
            this.time = time;
            if (this.timeView != null) {
                this.timeView.setText(timeFormat.format(new Date(this.time)));
            }
        }
        if (this.count != count) {
            this.count = count;
            if (this.countView != null) {
                this.countView.setText(String.valueOf(this.count));
            }
        }
        if (this.active != active) {
            this.active = active;
            if (this.icon != null) {
                if (this.active) {
                    this.icon.setImageResource(Drawables.active);
                } else {
                    this.icon.setImageResource(Drawables.inactive);
                }
            }
        }
    }
}
