/*
 * Binds integral records to list rows, showing each record's info, time and integral amount. The
 * amount's sign and color depend on the record's state.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.IntegralEntities;

import java.util.List;

public class UserIntegralAdapter extends BaseArrayAdapter<IntegralEntities.IntegralRecord> {

    /**
     * Kept to resolve color resources while binding rows.
     */
    private Context context;
    public UserIntegralAdapter(Context context, List<IntegralEntities.IntegralRecord> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_integral_item;
    }

    @Override
    protected void setViewData(View view, int position) {

        IntegralEntities.IntegralRecord item = getItem(position);
        TextView inviteFriend = ViewHolder.findView(view, R.id.invite_friend);
        TextView inviteTime = ViewHolder.findView(view, R.id.invite_time);
        TextView inviteNum = ViewHolder.findView(view, R.id.invite_num);
        if (item != null) {
            // State "0" shows the amount exactly as stored, in the base color. Any other state
            // prefixes "+" and uses red, so an amount "10" with state "1" displays "+10".
            // getState() must be non-null, since equals is called on it.
            if (item.getState().equals("0")){
                inviteNum.setText(item.getIntegral());
                inviteNum.setTextColor(context.getResources().getColor(R.color.base_color));
            }else {
                inviteNum.setText("+"+item.getIntegral());
                inviteNum.setTextColor(context.getResources().getColor(R.color.red));
            }
            inviteFriend.setText(item.getInfo());
            inviteTime.setText(item.getTime());
        }

    }
}
