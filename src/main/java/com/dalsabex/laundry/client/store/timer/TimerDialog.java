/*
 * Shows a dialog for picking an hour-long pickup slot on today, tomorrow or the day after, and
 * reports the choice to the caller through a Handler. initViews must run before show: it fills
 * three date labels and twelve slots, inflates the layout, and gives each day its own grid and
 * adapter. The arrow taps handled in onClick move pageIndex between 0 and 2 and show one grid at a
 * time. A grid tap posts a message with what 1 and the text "date  slot" to the handler given to
 * the three-argument constructor. The static todayWithWeekday formats today's date with its
 * Chinese weekday name, apart from the dialog.
 */
package com.dalsabex.laundry.client.store.timer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.LogUtil;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.store.adapter.TimeSlot;
import com.dalsabex.laundry.client.store.adapter.TimerAdapter;
import com.dalsabex.laundry.client.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 时间选择对话框
 */
public class TimerDialog extends Dialog implements View.OnClickListener{

    /**
     * Set only by the three-argument constructor; initViews uses it to inflate the layout and
     * build the adapters.
     */
    private Context context;
    //今天起三天的日期
    private List<String> dayLabels = new ArrayList<String>();
    //时间段状态集合
    private List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
    /**
     * Receives the what=1 messages sent by the grid listeners, so it must be non-null before any
     * slot is tapped.
     */
    private Handler handler;
    //当前页
    private int pageIndex = 0;
    private LinearLayout leftLayout, rightLayout;
    private TextView timeText;
    private ImageView leftArrow, rightArrow;
    private GridView firstGrid, secondGrid, thirdGrid;

    /**
     * This constructor leaves context and handler unset, and initViews inflates with context and
     * posts to handler, so a dialog that will show slots needs the three-argument constructor.
     */
    public TimerDialog(Context context) {
        super(context);
    }

    public TimerDialog(Context context, int theme, Handler timerHandler) {
        super(context, theme);
        this.context = context;
        this.handler = timerHandler;
    }

    public void setFragmentManager(FragmentManager fm) {

    }

    /**
     * Call once per instance, before show: a second call appends another three labels and twelve
     * slots to the same lists, while the grids keep reading from index 0.
     */
    public void initViews () {

        // Labels are yyyy-MM-dd strings for today, tomorrow and the day after, and their indexes
        // 0, 1 and 2 match the three grids and the pageIndex values.
        String day1 = todayDate();
        String day2 = dateAfterDays(1);
        String day3 = dateAfterDays(2);

        // Hour of the day, 0 to 23, in the device's time zone; each slot's start hour is compared
        // with it below.
        int hour = currentHour();

        dayLabels.add(day1);
        dayLabels.add(day2);
        dayLabels.add(day3);

        // Builds twelve one-hour slots, from "8:00~9:00" at i=0 to "19:00~20:00" at i=11; hours
        // are not zero-padded.
        for (int i = 0; i < 12; i ++) {
            TimeSlot ts = new TimeSlot();
            ts.setTime(i + 8 + ":00~" + (i + 9) + ":00");
            // hour > i+7 means the current hour has reached the slot's start hour. At 10:30, the
            // slots starting at 8, 9 and 10 get status 0, and 11:00~12:00 is the first with status
            // 1.
            if (hour > i + 7) {
                ts.setStatus(0);
            } else {
                ts.setStatus(1);
            }
            timeSlots.add(ts);
        }

        DateUtil.formatNow("yyyy-MM-dd");

        LogUtil.e("timer_log", day1 + day2 + day3 + hour);

        // Inflated with no parent and then set as the content, so the findViewById calls below
        // search this view.
        View view = View.inflate(context, R.layout.timer_dialog, null);
        this.setContentView(view);

        leftArrow = (ImageView) view.findViewById(R.id.bt_left);

        timeText = (TextView) view.findViewById(R.id.time);

        leftLayout = (LinearLayout) view.findViewById(R.id.ll_left_bt);
        rightLayout = (LinearLayout) view.findViewById(R.id.ll_right_bt);

        rightArrow = (ImageView) view.findViewById(R.id.bt_right);

        firstGrid = (GridView) view.findViewById(R.id.timer_gv1);
        secondGrid = (GridView) view.findViewById(R.id.timer_gv2);
        thirdGrid = (GridView) view.findViewById(R.id.timer_gv3);

        // All three adapters get the same timeSlots list, so the statuses computed from the
        // current hour apply to every day; the adapters differ only in their day label.
        TimerAdapter timerAdapter1 = new TimerAdapter(context, timeSlots, dayLabels.get(0));
        TimerAdapter timerAdapter2 = new TimerAdapter(context, timeSlots, dayLabels.get(1));
        TimerAdapter timerAdapter3 = new TimerAdapter(context, timeSlots, dayLabels.get(2));

        firstGrid.setAdapter(timerAdapter1);
        secondGrid.setAdapter(timerAdapter2);
        thirdGrid.setAdapter(timerAdapter3);

        // Only the two arrow containers are click targets; onClick tells them apart by id.
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // The header starts on today's label, matching pageIndex 0.
        timeText.setText(dayLabels.get(0));

        // The grid position indexes timeSlots directly, so position p is slot p. A slot with
        // status 0 sends nothing; any other sends what=1 with an obj such as the day label, two
        // spaces and "11:00~12:00", and the receiving handler shows that text and closes the
        // dialog.
        firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TimeSlot ts = timeSlots.get(position);

                if (ts.getStatus() != 0) {
                    Message msg = handler.obtainMessage();
                    msg.obj = dayLabels.get(0) + "  " + ts.getTime();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        });

        // Sends the same message with the label at index 1, for any tapped position, without
        // reading the slot's status.
        secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeSlot ts = timeSlots.get(position);
                Message msg = handler.obtainMessage();
                msg.obj = dayLabels.get(1) + "  " + ts.getTime();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        // Sends the same message with the label at index 2, for any tapped position.
        thirdGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeSlot ts = timeSlots.get(position);
                Message msg = handler.obtainMessage();
                msg.obj = dayLabels.get(2) + "  " + ts.getTime();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * pageIndex stays within 0 to 2: left steps down only when above 0 and right steps up only
     * when below 2, so a tap at either end changes nothing. After the step, the new index alone
     * chooses the arrow drawables, the header label and the one visible grid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left_bt:
                if (pageIndex > 0) {
                    pageIndex-- ;
                    // Index 1 is the middle day: both arrows use the _p drawables and only the
                    // second grid is shown.
                    if (pageIndex == 1) {
                        leftArrow.setBackgroundResource(R.drawable.appointment_left_p);
                        rightArrow.setBackgroundResource(R.drawable.appointment_right_p);
                        timeText.setText(dayLabels.get(1));
                        firstGrid.setVisibility(View.GONE);
                        secondGrid.setVisibility(View.VISIBLE);
                        thirdGrid.setVisibility(View.GONE);
                    } else if (pageIndex == 2) {
                        leftArrow.setBackgroundResource(R.drawable.appointment_left_p);
                        rightArrow.setBackgroundResource(R.drawable.appointment_right_n);
                        timeText.setText(dayLabels.get(2));
                        firstGrid.setVisibility(View.GONE);
                        secondGrid.setVisibility(View.GONE);
                        thirdGrid.setVisibility(View.VISIBLE);
                    } else {
                        // Index 0 is today: the left arrow gets appointment_left_n and only the
                        // first grid is shown.
                        leftArrow.setBackgroundResource(R.drawable.appointment_left_n);
                        rightArrow.setBackgroundResource(R.drawable.appointment_right_p);
                        timeText.setText(dayLabels.get(0));
                        firstGrid.setVisibility(View.VISIBLE);
                        secondGrid.setVisibility(View.GONE);
                        thirdGrid.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ll_right_bt:
                if (pageIndex < 2) {
                    pageIndex ++;
                    // These branches give the same screen for each index as the left-button
                    // branches do, so a page looks the same whichever arrow led to it.
                    if (pageIndex == 1) {
                        leftArrow.setBackgroundResource(R.drawable.appointment_left_p);
                        rightArrow.setBackgroundResource(R.drawable.appointment_right_p);
                        timeText.setText(dayLabels.get(1));
                        firstGrid.setVisibility(View.GONE);
                        secondGrid.setVisibility(View.VISIBLE);
                        thirdGrid.setVisibility(View.GONE);
                    } else if (pageIndex == 2) {
                        leftArrow.setBackgroundResource(R.drawable.appointment_left_p);
                        // Index 2 is the last day, so the right arrow gets appointment_right_n
                        // while the left one stays _p.
                        rightArrow.setBackgroundResource(R.drawable.appointment_right_n);
                        timeText.setText(dayLabels.get(2));
                        firstGrid.setVisibility(View.GONE);
                        secondGrid.setVisibility(View.GONE);
                        thirdGrid.setVisibility(View.VISIBLE);
                    } else {
                        leftArrow.setBackgroundResource(R.drawable.appointment_left_n);
                        rightArrow.setBackgroundResource(R.drawable.appointment_right_p);
                        timeText.setText(dayLabels.get(0));
                        firstGrid.setVisibility(View.VISIBLE);
                        secondGrid.setVisibility(View.GONE);
                        thirdGrid.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    //当前小时
    private int currentHour() {
        // Date.getHours returns the hour of the day, 0 to 23, in the default time zone.
        Date date = new Date();
        return date.getHours();
    }

    //当前日期
    private String todayDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(cal.getTime());
    }

    //后几天
    private String dateAfterDays(int day) {
        // Calendar.add rolls over month and year ends, so adding 2 to the 31st of a 31-day month
        // gives the 2nd of the next month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(cal.getTime());
    }

    //星期几
    private String weekdayOfOffset(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, offset);
        String week = "";
        String s = String.valueOf(cal.getFirstDayOfWeek());
        if ("1".equals(s)) {
            week = "天";
        } else if ("2".equals(week)){
            week = "一";
        } else if ("3".equals(week)){
            week = "二";
        } else if ("4".equals(week)){
            week = "三";
        } else if ("5".equals(week)){
            week = "四";
        } else if ("6".equals(week)){
            week = "五";
        } else if ("7".equals(week)){
            week = "六";
        }
        return "星期" + week;
    }

    /**
     * A static method that does not touch the dialog; it sets the calendar to GMT+8 before reading
     * its fields, so the date follows that zone rather than the device's.
     */
    public static String todayWithWeekday() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the +1. No value is zero-padded, so the fifth day of
        // the third month comes out as year-3-5.
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the chain below maps 1 to 天 and 2 to 7
        // to 一 through 六, which then follow 星期.
        String week = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        if("1".equals(week)) {
            week = "天";
        }else if("2".equals(week)) {
            week = "一";
        }else if("3".equals(week)) {
            week = "二";
        }else if("4".equals(week)) {
            week = "三";
        }else if("5".equals(week)) {
            week = "四";
        }else if("6".equals(week)) {
            week = "五";
        }else if("7".equals(week)) {
            week = "六";
        }
        // The result is year-month-day, three spaces, 星期 and the weekday character.
        return year + "-" + month + "-" + day + "   星期" + week;
    }
}
