/*
 * Lists saved addresses in one of two modes fixed at construction. In FROM_APPOINTMENT mode, rows
 * show a check mark for the address whose id equals selectedId. Tapping a row reports onSelect,
 * and the delete button is relabelled as edit and reports onEdit. In any other mode, the separate
 * edit and delete buttons report to AddressActionListener. If the matching listener is unset, taps
 * are ignored.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.OftenAddressEntities;
import com.dalsabex.laundry.client.person.ui.OftenAddressActivity;

import java.util.List;

public class OftenAddressAdapter extends BaseArrayAdapter<OftenAddressEntities> {

    private AddressSelectListener selectListener;
    private AddressActionListener actionListener;
    /**
     * The mode has no setter, so it stays the same for the adapter's whole life.
     */
    private int mode;
    /**
     * The item's address id is compared to this value with equals, so a null selectedId matches no
     * row.
     */
    private String selectedId;

    /**
     * This listener is used only in appointment mode: onSelect for a row tap and onEdit for the
     * relabelled button.
     */
    public interface AddressSelectListener{
        void onSelect(int i);
        void onEdit(int i);
    }
    /**
     * This listener is used only outside appointment mode, and each callback also receives the
     * tapped button view.
     */
    public interface AddressActionListener{
        void onDeleteClick(int i, TextView deleteBtn);
        void onEditClick(int i, TextView editBtn);
    }

    public void setSelectListener(AddressSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setActionListener(AddressActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public OftenAddressAdapter(Context context, List<OftenAddressEntities> items, int mode, String selectedId) {
        super(context, items);
        this.mode = mode;
        this.selectedId = selectedId;
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.often_address_item;
    }

    @Override
    protected void setViewData(View convertView, final int position) {
        OftenAddressEntities item = getItem(position);

        TextView otName = ViewHolder.findView(convertView, R.id.name);
        TextView otPhone = ViewHolder.findView(convertView, R.id.phone);
        TextView otAddress = ViewHolder.findView(convertView, R.id.address);
        final ImageView otSelect = ViewHolder.findView(convertView, R.id.often_address_select);
        RelativeLayout otLayout = ViewHolder.findView(convertView, R.id.ll_address);
        final TextView otEditor = ViewHolder.findView(convertView, R.id.bt_editor);
        final TextView otDelete = ViewHolder.findView(convertView, R.id.bt_delete);

        if (mode == OftenAddressActivity.FROM_APPOINTMENT) {
            otSelect.setVisibility(View.VISIBLE);
            // setSelected is written in both branches, so a reused row loses the mark left by an
            // earlier binding.
            if (item.getAddressId().equals(selectedId)) {
                otSelect.setSelected(true);
            } else {
                otSelect.setSelected(false);
            }
            otLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onSelect(position);
                    }
                }
            });
            otEditor.setVisibility(View.GONE);
            // In this mode, the delete button acts as an edit button labelled "编辑" and the
            // separate editor button is hidden.
            otDelete.setText("编辑");
            otDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onEdit(position);
                    }
                }
            });
        } else {
            otEditor.setVisibility(View.VISIBLE);
            otSelect.setVisibility(View.GONE);
            otDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClick(position, otDelete);
                    }
                }
            });
            otEditor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onEditClick(position, otEditor);
                    }
                }
            });
        }

        if (item != null) {
            otName.setText(item.getName());
            otPhone.setText(item.getMobile());
            // The four parts are joined with no separator; for example, city "A", area "B",
            // address "C" and detail "D" give "ABCD". A null part appears as the text "null".
            otAddress.setText(item.getCity() + item.getArea() + item.getAddress() + item.getDetailAddress());
        }
    }
}
