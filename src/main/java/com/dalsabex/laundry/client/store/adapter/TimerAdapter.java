/*
 * Lists time slots for a selected date and greys the slots with status 0, but only when that date
 * is today; on any other date every slot is drawn in white and black.
 */
package com.dalsabex.laundry.client.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TimerAdapter extends BaseArrayAdapter<TimeSlot> {
    private List<TimeSlot> items;
    private Context context;
    private String selectedDate;

    public TimerAdapter(Context mContext, List<TimeSlot> items, String selectedDate) {
        super(mContext, items);
        this.items = items;
        this.context = mContext;
        this.selectedDate = selectedDate;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.timer_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        final TimeSlot item = getItem(position);
        TextView time = ViewHolder.findView(convertView, R.id.time);
        // Neither item nor selectedDate is null-checked, so both must be set.
        time.setText(item.getTime());

        // selectedDate must use getToday's yyyy-MM-dd form to match; any other form counts as not
        // today.
        if (selectedDate.equals(getToday())) {
            if (item.getStatus() == 0) {
                // Background and text colour are set in every branch because rows are recycled and
                // would otherwise keep a previous slot's colours.
                time.setBackgroundColor(Color.parseColor("#ebebeb"));
                time.setTextColor(Color.parseColor("#999999"));
            } else {
                time.setBackgroundColor(context.getResources().getColor(R.color.white));
                time.setTextColor(context.getResources().getColor(R.color.black_text));
            }
        } else {
            time.setTextColor(context.getResources().getColor(R.color.black_text));
            time.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    private String getToday() {
        // Uses the default time zone and locale, so "today" follows the device's clock.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(c.getTime());
    }
}
