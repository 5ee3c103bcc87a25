/*
 * Renders an order's status history as a vertical timeline, one row per schedule entry. Each row
 * hides its upper or lower connector line when it is the first or last entry and highlights the
 * first entry in the base color. It also maps the entry's status code to a fixed title and detail
 * text. The items list is kept alongside the base adapter so that the last position can be found
 * from its size.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.Profile;

import java.util.List;

public class OrderScheduleAdapter extends BaseArrayAdapter<Profile.Schedule> {

    /**
     * This is the same list passed to the base adapter. Its size decides which row is last, so it
     * must stay the list the adapter reads items from.
     */
    private List<Profile.Schedule> items;
    /**
     * Used to resolve color resources while binding rows.
     */
    private Context context;

    public OrderScheduleAdapter(Context context, List<Profile.Schedule> items) {
        super(context, items);
        this.items = items;
        this.context = context;
    }
    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.order_schedule_item;
    }

    @Override
    protected void setViewData(View view, int position) {
        Profile.Schedule item = getItem(position);
        View leftViewUp = ViewHolder.findView(view, R.id.left_view_up);
        View leftViewDown = ViewHolder.findView(view, R.id.left_view_down);
        ImageView leftStatusImg = ViewHolder.findView(view, R.id.left_status_img);
        TextView textStatus = ViewHolder.findView(view, R.id.order_schedule_status);
        TextView textTime = ViewHolder.findView(view, R.id.order_schedule_time);
        TextView textDetail = ViewHolder.findView(view, R.id.order_schedule_detail);
        // The connector below is hidden only on the final row, and this step runs even when the
        // item is null. For three items, row 2 hides it while rows 0 and 1 show it.
        if (items.size() - 1 == position) {
                leftViewDown.setVisibility(View.INVISIBLE);
        } else {
                leftViewDown.setVisibility(View.VISIBLE);
        }
        if (item != null) {
            // Row 0 is drawn as the current step: it has no connector above, and its marker,
            // status and time use the base color. Other rows use black text and the default marker
            // drawable.
            if (position == 0) {
                leftViewUp.setVisibility(View.INVISIBLE);
                leftStatusImg.setBackgroundResource(R.color.base_color);
                textStatus.setTextColor(context.getResources().getColor(R.color.base_color));
                textTime.setTextColor(context.getResources().getColor(R.color.base_color));
                textDetail.setTextColor(context.getResources().getColor(R.color.black_text));
            } else {
                leftViewUp.setVisibility(View.VISIBLE);
                textStatus.setTextColor(context.getResources().getColor(R.color.black_text));
                textTime.setTextColor(context.getResources().getColor(R.color.black_text));
                textDetail.setTextColor(context.getResources().getColor(R.color.black_text));
                leftStatusImg.setBackgroundResource(R.drawable.order_schedule);
            }
            // The status is compared as a string. Any code not listed leaves the status and detail
            // text unchanged.
            switch (item.getStatus()) {
                case "0":
                    textStatus.setText("已预约");
                    textDetail.setText("您的订单已生成，请耐心等待商家确认。。");
                    break;
                case "1":
                    textStatus.setText("预约成功");
                    textDetail.setText("预约成功，请等待收件员上门取件。。。");
                    break;
                case "2":
                    textStatus.setText("已取件");
                    textDetail.setText("您的订单已收件，正在检查，分拣，请耐心等待。。");
                    break;
                case "3":
                    textStatus.setText("清洗中");
                    textDetail.setText("您的订单正在清洗中，请耐心等待。。");
                    break;
                case "4":
                    textStatus.setText("清洗完成");
                    textDetail.setText("您的订单已清洗完成，正在派送中，请耐心等待。。");
                    break;
                case "5":
                    textStatus.setText("送件完成");
                    textDetail.setText("送件完成。");
                    break;
                case "6":
                    textStatus.setText("订单完成");
                    textDetail.setText("清单完成。。。");
                    break;
                // Codes 12 and 11 are cancellations. The detail text shows the reason only when it
                // is non-empty; otherwise the detail is left as it was.
                case "12":
                    textStatus.setText("已取消");
                    if (item.getReason()!=null&&!TextUtils.isEmpty(item.getReason())) {
                        textDetail.setText(item.getReason());
                    }
                    break;
                case "11":
                    textStatus.setText("商家取消");
                    if (item.getReason()!=null&&!TextUtils.isEmpty(item.getReason())) {
                        textDetail.setText(item.getReason());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
