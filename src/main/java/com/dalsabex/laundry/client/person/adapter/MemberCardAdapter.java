/*
 * Renders membership cards, styling each row by card type (gold_* or diamond_* resources) and by
 * whether the card is owned. An owned card shows the holder, number, discount and sum from the
 * item. Any other card shows a masked number and fixed default values. Each row's cardMold view
 * carries its item as a tag and shares the one click listener passed to the constructor, so the
 * handler identifies the tapped card from the tag.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.MemberEntities;

import java.util.List;

/**
 * 会员卡adapter
 */

public class MemberCardAdapter extends BaseArrayAdapter<MemberEntities> {

    private Context context;
    private List<MemberEntities> items;
    /**
     * This listener is shared by the cardMold view of every row, and rows are told apart only
     * through the tag set at bind time.
     */
    private View.OnClickListener clickListener;

    public MemberCardAdapter(Context context,
                             List<MemberEntities> items,
                             View.OnClickListener clickListener) {
        super(context, items);
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.member_card_list;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        MemberEntities item = getItem(position);

        ImageView memberCardIcon = ViewHolder.findView(convertView, R.id.member_card_icon);// 卡图标
        View cardLine = ViewHolder.findView(convertView, R.id.card_line);                   // 卡片色块
        TextView cardDiscount = ViewHolder.findView(convertView, R.id.card_discount);       // 卡片折扣
        TextView cardPrice = ViewHolder.findView(convertView, R.id.card_price);             // 卡片价格
        TextView cardNum = ViewHolder.findView(convertView, R.id.card_num);                 // 卡号
        TextView cardMold = ViewHolder.findView(convertView, R.id.card_mold);               // 卡状态
        TextView cardManager = ViewHolder.findView(convertView, R.id.card_manager);         // 持卡人姓名
        TextView discountInfo = ViewHolder.findView(convertView, R.id.discount);            // 折
        TextView cardInfo = ViewHolder.findView(convertView, R.id.identification);          // 标识


        // getCardType and getState are called with equals on the returned value, so both must be
        // non-null for a non-null item.
        if (item != null) {
            // Type "1" uses the gold colours and drawables and type "2" the diamond ones. Any
            // other type gets no text or styling, but it still receives the tag and listener
            // below.
            if (item.getCardType().equals("1")) {
                // gold
                if (item.getState().equals("1")) {
                    // 已购买
                    cardMold.setBackgroundResource(R.drawable.gold_recharge);
                    cardManager.setVisibility(View.VISIBLE);
                    cardManager.setText("持卡人：" + item.getCardManager());
                    cardNum.setText("NO." + item.getCardNumber());
                    cardDiscount.setText(item.getCardDiscount());
                    // getCardSum is shown after the yuan sign as returned; for example, "500"
                    // becomes "￥500".
                    cardPrice.setText("￥" + item.getCardSum());
                } else {
                    // 未购买
                    cardMold.setBackgroundResource(R.drawable.gold_buy);
                    // INVISIBLE, rather than GONE, keeps the holder line's space, so the card
                    // layout stays the same for owned and unowned cards.
                    cardManager.setVisibility(View.INVISIBLE);
                    cardNum.setText("NO.***********");
                    cardDiscount.setText("8");// 默认折扣
                    cardPrice.setText("￥500");// 默认金额
                }
                // The colours are applied after both state branches, so every text on a gold card
                // has the same tint whether or not the card is owned.
                cardManager.setTextColor(context.getResources().getColor(R.color.gold_card_color));
                cardPrice.setTextColor(context.getResources().getColor(R.color.gold_card_color));
                discountInfo.setTextColor(context.getResources().getColor(R.color.gold_card_color));
                cardDiscount.setTextColor(context.getResources().getColor(R.color.gold_card_color));
                cardNum.setTextColor(context.getResources().getColor(R.color.gold_card_color));
                cardInfo.setTextColor(context.getResources().getColor(R.color.gold_card_color));
                cardLine.setBackgroundColor(context.getResources().getColor(R.color.gold_card_line));
                memberCardIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.member_card_gold));
            } else if (item.getCardType().equals("2")) {
                // This mirrors the gold branch with diamond drawables, using placeholder discount
                // "7" and price "￥1000" for an unowned card.
                if (item.getState().equals("1")) {
                    cardMold.setBackgroundResource(R.drawable.diamond_recharge);
                    cardManager.setVisibility(View.VISIBLE);
                    cardManager.setText("持卡人：" + item.getCardManager());
                    cardNum.setText("NO." + item.getCardNumber());
                    cardDiscount.setText(item.getCardDiscount());
                    cardPrice.setText("￥" + item.getCardSum());
                } else {
                    cardMold.setBackgroundResource(R.drawable.diamond_buy);
                    cardManager.setVisibility(View.INVISIBLE);
                    cardNum.setText("NO.***********");
                    cardDiscount.setText("7");
                    cardPrice.setText("￥1000");
                }
                cardManager.setTextColor(context.getResources().getColor(R.color.diamond_card_color));
                cardDiscount.setTextColor(context.getResources().getColor(R.color.diamond_card_color));
                discountInfo.setTextColor(context.getResources().getColor(R.color.diamond_card_color));
                cardInfo.setTextColor(context.getResources().getColor(R.color.diamond_card_color));
                cardPrice.setTextColor(context.getResources().getColor(R.color.diamond_card_color));
                cardNum.setTextColor(context.getResources().getColor(R.color.diamond_card_color));
                cardLine.setBackgroundColor(context.getResources().getColor(R.color.diamond_card_line));
                memberCardIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.member_card_diamond));
            }

            // The tag lets the shared clickListener recover the MemberEntities of the tapped card
            // from the clicked view.
            cardMold.setTag(item);
            cardMold.setOnClickListener(clickListener);
        }
    }
}
