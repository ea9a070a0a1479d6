/*
 * List adapter that renders schedule items as a time range and a name, reusing convertView when
 * given. Expired items are drawn dark blue and others white; display mode 1 also makes rows 50dp
 * tall with 16-unit text.
 */
package com.jalvemex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvemex.music.R;
import com.jalvemex.music.model.ScheduleItem;

import java.util.ArrayList;

public class ProgramListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only the value 1 changes the layout in getView.
     */
    private int displayMode;
    /**
     * Raw list; every element is cast to ScheduleItem, so any other element type throws
     * ClassCastException.
     */
    private ArrayList programs = new ArrayList();

    public ProgramListAdapter(Context context, ArrayList programs, int mode) {
        this.context = context;
        this.programs = programs;
        displayMode = mode;
    }

    public ScheduleItem getProgram(int position) {
        return (ScheduleItem) programs.get(position);
    }


    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return getProgram(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_program_list_item, parent, false);
        }

        TextView clock = (TextView) view.findViewById(R.id.show_time);
        TextView name = (TextView) view.findViewById(R.id.program_name);
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.rel1);

        // Start and end times are joined with a tilde into one label.
        clock.setText(((ScheduleItem) programs.get(position)).getStartTime() + "~" + ((ScheduleItem) programs.get(position)).getEndTime());
        name.setText(((ScheduleItem) programs.get(position)).getName());
        // Selected state lets a marquee-ellipsized TextView scroll a long name.
        name.setSelected(true);

        // Both branches set colors, so a recycled row never keeps the previous item's color.
        if (((ScheduleItem) programs.get(position)).isExpired()) {
            name.setTextColor(Color.parseColor("#003a8d"));
            clock.setTextColor(Color.parseColor("#003a8d"));
        }
        else {
            name.setTextColor(Color.parseColor("#ffffff"));
            clock.setTextColor(Color.parseColor("#ffffff"));
        }

        if (displayMode == 1) {
            // Converts 50dp to pixels for the current density; at density 2.0 this gives 100
            // pixels.
            container.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            name.setTextSize(16);
            clock.setTextSize(16);
        }
        return view;
    }

}
