/*
 * Renders an order message in one of two panels, picked by the attachment's order type string.
 * Type "1" shows the order panel with name, sex, project, time, status and the label of a detail
 * link. Type "2" shows the unpaid panel with the attachment's title and content. Views are looked
 * up once in inflateContentView, which also wires the detail label's click. Each bind then refills
 * them from the current message, and a click re-reads that message to open its link in WebActivity
 * after the isWebUrl check.
 */
package com.zalnolix.im.session.viewholder;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.UbeAttachmentProtocol;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.session.extension.UbeAttachment;

public class MsgViewHolderUbe extends MsgViewHolderBase {

    /**
     *  名称
     */
    private TextView orderName;

    /**
     *  性别
     */
    private TextView orderSex;

    /**
     *  订单项目
     */
    private TextView orderProject;

    /**
     *  时间
     */
    private TextView orderTime;

    /**
     *  状态
     */
    private TextView orderStatus;

    /**
     *  查看订单详情
     */
    private TextView orderDetailView;

    /**
     *  订单详情
     */
    private LinearLayout itemLayout;

    /**
     *  待付款
     */
    private LinearLayout noPayLayout;

    /**
     * Title and body of the unpaid panel, filled only for order type "2" from the attachment's
     * getTitle and getContent.
     */
    private TextView noPayTitle;

    private TextView noPayContent;

    @Override
    protected int getContentResId() {
        return R.layout.layout_ube_message;
    }

    @Override
    protected void inflateContentView() {
        // Every view the bind and click code use must be cached here, since those paths
        // dereference the fields without looking them up again.
        itemLayout = (LinearLayout) findViewById(R.id.layout_ube_message_item);
        noPayLayout = (LinearLayout) findViewById(R.id.layout_ube_message_item_no_pay);
        orderName = (TextView) findViewById(R.id.order_name);
        orderSex = (TextView) findViewById(R.id.order_sex);//性别
        orderProject = (TextView) findViewById(R.id.order_project);//服务项目
        orderTime = (TextView) findViewById(R.id.order_time);//服务时间
        orderStatus = (TextView) findViewById(R.id.order_status);//状态
        orderDetailView = (TextView) findViewById(R.id.tv_order_detail);//查看订单详情
        // The listener is created once but calls openOrderDetail, which reads the message field at
        // click time, so it follows whichever message is currently bound.
        orderDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderDetail();
            }
        });
        noPayTitle = (TextView) findViewById(R.id.tv_ube_no_pay_title);
        noPayContent = (TextView) findViewById(R.id.tv_ube_no_pay_content);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes the holder is only given UbeAttachment messages; any other attachment
        // type throws ClassCastException here.
        UbeAttachment attachment = (UbeAttachment) message.getAttachment();
        if(attachment != null){
            String orderType = attachment.getOrderType();
            if(orderType != null){
                // Only the exact strings "1" and "2" change the views; a null or any other order
                // type leaves both panels as they were.
                if(orderType.equals("1")){
                    noPayLayout.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.VISIBLE);
                    LogUtils.d("bindContentView获取到医美消息内容---getProtocol"+attachment.getProtocol());
                    UbeAttachmentProtocol orderEntity  = attachment.getProtocol();
                    if(orderEntity != null){
                        orderName.setText(orderEntity.name);
                        orderStatus.setText(orderEntity.pat_status);//状态
                        orderTime.setText(orderEntity.time); //时间
                        orderSex.setText(orderEntity.sex);  //性别
                        orderProject.setText(orderEntity.project);//服务项目
                        // Without a link, the detail label keeps whatever text it already shows.
                        if(orderEntity.link != null){
                            orderDetailView.setText(orderEntity.link.text);//查看详情
                        }
                    }
                }else if(orderType.equals("2")){
                    noPayLayout.setVisibility(View.VISIBLE);
                    itemLayout.setVisibility(View.GONE);
                    // Both the content and the title are set only when the content view was found.
                    if(noPayContent != null){
                        noPayContent.setText(attachment.getContent());
                        noPayTitle.setText(attachment.getTitle());
                    }

                }

            }

        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
    }

    private void openOrderDetail(){
        UbeAttachment attachment = (UbeAttachment) message.getAttachment();
        if(attachment != null){
            UbeAttachmentProtocol protocol = attachment.getProtocol();
            // Every step of attachment, protocol, link and url must be non-null, and the url must
            // pass isWebUrl, before anything opens.
            if(protocol != null && protocol.link != null && isWebUrl(protocol.link.url)){
                WebActivity.startActivity(context, new WebIntent("订单详情",attachment.getProtocol().link.url,5,false));
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

}
