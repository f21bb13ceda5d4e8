/*
 * Fills a grid of recharge options, each showing a member price, a name and a place icon. Each
 * option is drawn enabled or greyed out, and it is enabled only when the remaining balance set
 * through setCurrentReamin covers its amount and the protect flag is off. getView reads both
 * setters' values on every bind, so a change shows on the next redraw.
 */
package com.zalnolix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.entity.PayMethodProtocol;

import java.util.List;

public class TeleRechargeAdapter extends CommonAdapter<PayMethodProtocol.RechargesEntity> {
    public void setIsprotect(boolean isprotect) {
        this.isProtect = isprotect;
    }

    /**
     * When true, every option is drawn greyed out regardless of balance.
     */
    private boolean isProtect;
    /**
     * Balance compared with each option's amount; it is 0 until set.
     */
    private float currentRemain;

    public void setCurrentReamin(float reamin) {
        currentRemain = reamin;
    }

    public TeleRechargeAdapter(Context context, List<PayMethodProtocol.RechargesEntity> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.layout_item_gridview_tele_pay_method, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.placeIcon = (ImageView) convertView.findViewById(R.id.iv_place_type);
            holder.backgroundView = (FrameLayout) convertView.findViewById(R.id.fl_back);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PayMethodProtocol.RechargesEntity item = getItem(position);
        if (item != null) {
            holder.priceView.setText("会员价" + item.getVipAmount() + "元");
            holder.nameView.setText(item.getName());
            // Written as the negation of a less-than test: a remain of 50 against an amount of 30
            // enables the option, 20 against 30 greys it, and an equal value enables it.
            if (!(currentRemain < item.getAmount()) && !isProtect) {
                holder.priceView.setTextColor(mContext.getResources().getColorStateList(R.color.tele_textcolor_selector));
                holder.nameView.setTextColor(mContext.getResources().getColorStateList(R.color.tele_textcolor_selector));
                // A non-null place shows the icon. The first label is matched after trimming and
                // the second only exactly, and a place matching neither keeps whatever image the
                // recycled view last had.
                if (item.getPlace() != null) {
                    holder.placeIcon.setVisibility(View.VISIBLE);
                    if (item.getPlace().trim().equals("全国")) {
                        holder.placeIcon.setImageResource(R.drawable.whole_nation_blue);
                    } else if (item.getPlace().equals("本地")) {
                        holder.placeIcon.setImageResource(R.drawable.native_place_blue);
                    }
                } else {
                    holder.placeIcon.setVisibility(View.GONE);
                }
                // Text colors and background are reset in each branch, so a recycled cell never
                // keeps the other state's look.
                holder.backgroundView.setBackgroundResource(R.drawable.tele_recharge_selector_method);
            } else {
                // Disabled cells use a plain color rather than the state list used above.
                holder.priceView.setTextColor(mContext.getResources().getColor(R.color.gray_cccccc));
                holder.nameView.setTextColor(mContext.getResources().getColor(R.color.gray_cccccc));
                if (item.getPlace() != null) {
                    holder.placeIcon.setVisibility(View.VISIBLE);
                    if (item.getPlace().trim().equals("全国")) {
                        holder.placeIcon.setImageResource(R.drawable.whole_nation_grey);
                    } else if (item.getPlace().equals("本地")) {
                        holder.placeIcon.setImageResource(R.drawable.native_place_grey);
                    }
                } else {
                    holder.placeIcon.setVisibility(View.GONE);
                }
                holder.backgroundView.setBackgroundResource(R.drawable.tele_recharge_uneable_selector_method);
            }
        }
        return convertView;
    }

    public class Holder {
        private TextView nameView;
        private TextView priceView;
        private ImageView placeIcon;
        private FrameLayout backgroundView;
    }
}
