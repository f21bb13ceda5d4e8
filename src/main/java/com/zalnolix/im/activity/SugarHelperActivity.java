/*
 * Shows a list of helper messages: onCreate fills an in-memory list with sample entries, hands
 * that list to an inner adapter that inflates one row per item, and shows the list's size in a
 * top-left label. The adapter reuses row views through a holder kept as each view's tag.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.adapter.CommonAdapter;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.entity.SugarHelpreProtocol;

import java.util.ArrayList;
import java.util.List;

public class SugarHelperActivity extends TActionActivity {

    private TextView leftTwoText;
    private ListView msgListview;
    private SugarHelperAdapter adapter;
    /**
     * The adapter is built on this same list, so its size is also what the header label counts.
     */
    private ArrayList<SugarHelpreProtocol> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugar_helper_layout);
        setTitle(getString(R.string.label_tangguanxiaozhushou));
        leftTwoText = (TextView) findViewById(R.id.top_left_two_textivew);
        msgListview = (ListView) findViewById(R.id.lv_sugar_mesasges);

        //测试数据
        SugarHelpreProtocol protocol = new SugarHelpreProtocol();
        protocol.time = "12322135";
        protocol.time = "132";
        protocol.title = "糖罐到期";
        protocol.messageContent = "您的糖罐即将到期，系统已退回到的你的糖罐中";
        // The same object is added six times, so all six rows refer to one instance.
        list.add(protocol);
        list.add(protocol);
        list.add(protocol);
        list.add(protocol);
        list.add(protocol);
        list.add(protocol);

        adapter = new SugarHelperAdapter(this,list);
        msgListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The label is looked up by a top-bar id and may be absent, so it is only changed when
        // found; with six entries it shows 6 inside parentheses.
        if(leftTwoText != null){
            leftTwoText.setText("消息("+list.size()+")");
            leftTwoText.setVisibility(View.VISIBLE);
            leftTwoText.setTextSize(14);
        }
    }

    private class SugarHelperAdapter extends CommonAdapter<SugarHelpreProtocol>{
        public SugarHelperAdapter(Context context, List<SugarHelpreProtocol> mDatas) {
            super(context, mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A null convertView means there is no recycled row, so a new one is inflated, its
            // four text views are looked up once and stored as the tag; otherwise the holder is
            // read back from the tag and no lookups are repeated.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.layout_sugar_helper_item,null);
                holder = new Holder();
                holder.messageContent = (TextView) convertView.findViewById(R.id.tv_sugar_message_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_sugar_helper_time);
                holder.messageTime = (TextView) convertView.findViewById(R.id.tv_sugar_helper_message_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_sugar_helper_title);

                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            return convertView;
        }

        /**
         * Caches a row's text views so a recycled row needs no new lookups.
         */
        private class Holder{
            private TextView title;
            private TextView time;//获得糖罐时间
            private TextView messageContent;//消息内容
            private TextView messageTime;//系统时间


        }
    }
}
