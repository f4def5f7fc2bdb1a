/*
 * Fills a list with one simple_list_item_1 text row per Period, showing the period's running month
 * index as a year and month, followed by a label taken from the syncStates string array by the
 * period's status.
 */
package net.solvivan.walttendlite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.solvivan.res.ArrayCodes;
import net.solvivan.walttendlite.model.Period;

/**
 * One row per month: yyyy/MM and its sync state.
 * */
final class MonthListAdapter extends ArrayAdapter<Period> {
    private final String[] stateLabels;

    MonthListAdapter(Context context, List<Period> periods) {
        super(context, android.R.layout.simple_list_item_1, periods);
        stateLabels = context.getResources().getStringArray(ArrayCodes.syncStates);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Period period = getItem(position);
        // the month is kept as a running month index: year * 12 + month (0-based)
        long month = period.getYearMonth();
        // Example: an index of 25 gives year 25 / 12 = 2 and month 25 % 12 + 1 = 2, so "0002/02".
        // Status is 1-based, so status 1 takes stateLabels[0], and a status of 0 or one past the
        // array's length throws.
        view.setText(String.format("%04d/%02d %s", month / 12, month % 12 + 1, stateLabels[period.getStatus() - 1]));
        return view;
    }
}
