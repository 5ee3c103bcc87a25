/*
 * Shows the clothing items of one order as rows in a nested list. Each row shows the item's name,
 * price, count, extra-process charge, hedging fee and insured amount, plus an image loaded from
 * the API base URL joined with the item's image path. The row count depends on mode, so a parent
 * can collapse the list to two rows or expand it by calling setMode and then notifyDataSetChanged.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.MyOrderInfoEntities;

import java.util.List;

/** 文件说明 :我的订单列表的子item适配器
 */
public class OrderClothesAdapter extends BaseArrayAdapter<MyOrderInfoEntities.OrderInfo.OrderItem> {

    /**
     * Same list passed to the base adapter; getCount reads its size directly rather than asking
     * the base class.
     */
    private List<MyOrderInfoEntities.OrderInfo.OrderItem> items;
    /**
     * 0 shows at most two rows; any other value shows every row.
     */
    private int mode = 0;
    private Context context;
    public OrderClothesAdapter(Context context, List<MyOrderInfoEntities.OrderInfo.OrderItem> items) {
        super(context, items);
        this.context = context;
        this.items = items;
    }
    //设置模式
    public void setMode(int mode) {
        this.mode = mode;
    }

    //如果不是展开状态，返回的count最多为2，然后调用getView，生成view
    @Override
    public int getCount() {
        // With five items, mode 0 gives 2 rows and mode 1 gives 5; with one item both modes give
        // 1.
        if (mode == 0) {
            return items.size() > 2 ? 2 : items.size();
        } else {
            return items.size();
        }
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.my_order_list_item_more;
    }

    @Override
    protected void setViewData(View view, final int position) {
        MyOrderInfoEntities.OrderInfo.OrderItem order=getItem(position);
        //衣物头像
        SimpleDraweeView clothesImg=ViewHolder.findView(view,R.id.iv_clothes);
        TextView clothesName=ViewHolder.findView(view,R.id.clothes_name);
        TextView laundryPrice=ViewHolder.findView(view,R.id.laundry_price);
        TextView laundryNum=ViewHolder.findView(view,R.id.laundry_num);
        TextView technologyPriceMarkup=ViewHolder.findView(view,R.id.technology_price_markup);
        TextView maintainValueClean=ViewHolder.findView(view,R.id.maintain_value_clean);
        TextView maintainValueMoney=ViewHolder.findView(view,R.id.maintain_value_money);
        // A null item leaves every view in the row as it was.
        if(order!=null){
            clothesName.setText(order.getName());
            laundryPrice.setText("￥"+order.getPrice());
            laundryNum.setText("数量：x"+order.getNumber());
            technologyPriceMarkup.setText("特殊工艺加价 ：￥"+order.getSpecial());
            clothesImg.setImageURI(Uri.parse(ApiConfig.ApiUrls.baseUrl + order.getImage()));
            maintainValueClean.setText("保值清洗费：￥"+order.getHedging());
            // The insured amount is the hedging fee times twenty, printed as a double; a fee of 3
            // shows "保值金额：￥60.0".
            maintainValueMoney.setText("保值金额：￥"+order.getHedging()*20.0);
        }

    }

}
