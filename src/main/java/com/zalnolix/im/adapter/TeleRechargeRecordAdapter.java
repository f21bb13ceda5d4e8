/*
 * Lists recharge records, showing each order's name, number, date, payment account, price, a tax
 * figure and status text. setList swaps in a new list and refreshes the view, and rows reuse
 * holders stored in view tags.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.entity.TeleRechargeProtocol;

import java.util.List;

public class TeleRechargeRecordAdapter extends CommonAdapter<TeleRechargeProtocol.RecordEntity> {

    public TeleRechargeRecordAdapter(Context context, List<TeleRechargeProtocol.RecordEntity> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder viewHolder;
        // A recycled row already carries its holder in the tag; only a new row inflates the layout
        // and looks up the seven text views.
        if (convertView != null) {
            viewHolder = (RecordViewHolder) convertView.getTag();
        } else {
            viewHolder = new RecordViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_tele_recharge_record, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_title);
            viewHolder.orderNoView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_order_no);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_date);
            viewHolder.payMethodView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_pay_method);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_price);
            viewHolder.sugarFuView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_sugar_fu);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_tele_recharge_status);
            convertView.setTag(viewHolder);
        }
        TeleRechargeProtocol.RecordEntity item = getItem(position);
        // A null item leaves all seven views with the recycled row's previous values.
        if (item != null) {
            viewHolder.titleView.setText(item.name);
            viewHolder.orderNoView.setText(item.orderNo);
            viewHolder.dateView.setText(item.createDate);
            // payType 2 and 1 pick their own account labels; any other value, including 0 or a
            // negative one, falls back to the sugar account label.
            if (item.payType == 2) {
                viewHolder.payMethodView.setText(mContext.getString(R.string.subscribe_account));
            } else if (item.payType == 1) {
                viewHolder.payMethodView.setText(mContext.getString(R.string.wealth_account));
            } else {
                viewHolder.payMethodView.setText(mContext.getString(R.string.sugar_account));
            }
            viewHolder.priceView.setText("¥" + item.money);
            // String.valueOf turns the tax into text, because TextView.setText(int) would instead
            // treat an int as a string resource id.
            viewHolder.sugarFuView.setText(String.valueOf(item.orderTax));
            viewHolder.statusView.setText(item.stateMsg);
        }
        return convertView;
    }

    public void setList(List<TeleRechargeProtocol.RecordEntity> list) {
        // The adapter now reads from the caller's list in place of the old one, and
        // notifyDataSetChanged makes the list rebind its visible rows.
        mDatas = list;
        notifyDataSetChanged();

    }

    private class RecordViewHolder {
        public TextView titleView;
        public TextView priceView;
        public TextView sugarFuView;
        public TextView payMethodView;
        public TextView orderNoView;
        public TextView dateView;
        public TextView statusView;
    }
}
