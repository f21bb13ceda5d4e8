/*
 * Builds the common message row (time header, avatars, team nickname, content bubble and send
 * status) and leaves the content area to subclasses. getView must run first: it inflates the
 * shared layout, inflates the subclass content layout into the content frame, then calls
 * inflateContentView and wires the click handlers. refresh then binds a message, running the
 * header, layout and status steps before bindContentView, and runs again each time the row is
 * reused. The click handlers read the adapter and message fields at click time, so they act on
 * whichever message was bound last.
 */
package com.zalnolix.im.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.session.module.list.MsgAdapter;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

/**
 * 消息列表项基类: 时间、头像、昵称、气泡和发送状态在这里处理，内容由子类填充
 */
public abstract class MsgViewHolderBase {

    protected Context context;
    protected View view;
    protected IMMessage message;
    protected MsgAdapter adapter;

    protected ProgressBar progressBar;
    protected View alertButton;
    /**
     * Protected so subclasses can attach the same long-press handling to other views; it returns
     * false when the adapter has no event listener.
     */
    protected View.OnLongClickListener longClickListener;

    private TextView timeText;
    private TextView nameText;
    private HeadImageView avatarLeft;
    private HeadImageView avatarRight;
    private LinearLayout bodyLayout;
    private LinearLayout contentRow;
    private FrameLayout contentFrame;

    // 内容布局
    protected abstract int getContentResId();

    // 查找内容控件
    protected abstract void inflateContentView();

    // 绑定内容
    protected abstract void bindContentView();

    // 居中显示、无头像和气泡(提示类消息)
    protected boolean isMiddleItem() {
        return false;
    }

    // 收到消息的气泡，0 表示不要气泡
    protected int leftBackground() {
        return R.drawable.nim_message_bubble_left;
    }

    // 发出消息的气泡，0 表示不要气泡
    protected int rightBackground() {
        return R.drawable.nim_message_bubble_right;
    }

    protected void onItemClick() {
    }

    public View getView(Context context, ViewGroup parent) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        timeText = (TextView) view.findViewById(R.id.message_item_time);
        nameText = (TextView) view.findViewById(R.id.message_item_nickname);
        avatarLeft = (HeadImageView) view.findViewById(R.id.message_item_portrait_left);
        avatarRight = (HeadImageView) view.findViewById(R.id.message_item_portrait_right);
        bodyLayout = (LinearLayout) view.findViewById(R.id.message_item_body);
        contentRow = (LinearLayout) view.findViewById(R.id.message_item_content_row);
        contentFrame = (FrameLayout) view.findViewById(R.id.message_item_content);
        progressBar = (ProgressBar) view.findViewById(R.id.message_item_progress);
        alertButton = view.findViewById(R.id.message_item_alert);
        // The subclass layout is attached to contentFrame here, so inflateContentView can find its
        // views through findViewById.
        LayoutInflater.from(context).inflate(getContentResId(), contentFrame, true);
        inflateContentView();

        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return adapter.getEventListener() != null && adapter.getEventListener().onViewHolderLongClick(v, message);
            }
        };
        contentFrame.setOnLongClickListener(longClickListener);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getEventListener() != null) {
                    adapter.getEventListener().onFailedBtnClick(message);
                }
            }
        });
        return view;
    }

    /**
     * The adapter and message must be set before the other steps, because those steps and the
     * click handlers read these fields.
     */
    public void refresh(MsgAdapter adapter, IMMessage message, boolean showTime) {
        this.adapter = adapter;
        this.message = message;

        if (showTime) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(TimeUtil.getTimeShowString(message.getTime(), false));
        } else {
            timeText.setVisibility(View.GONE);
        }
        setHeadAndName();
        setContentLayout();
        setStatus();
        bindContentView();
    }

    private void setHeadAndName() {
        boolean middle = isMiddleItem();
        // Received messages use the left avatar and sent ones the right. The unused side is
        // hidden, and middle items hide both.
        HeadImageView show = isReceivedMessage() ? avatarLeft : avatarRight;
        HeadImageView hide = isReceivedMessage() ? avatarRight : avatarLeft;
        hide.setVisibility(View.GONE);
        show.setVisibility(middle ? View.GONE : View.VISIBLE);
        if (!middle) {
            show.loadBuddyAvatar(message.getFromAccount());
        }
        // The sender name shows only for received, non-middle messages in a team session.
        if (!middle && isReceivedMessage() && message.getSessionType() == SessionTypeEnum.Team) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(getNameInTeam(message.getSessionId(), message.getFromAccount()));
        } else {
            nameText.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the member's team nickname from TeamDataCache, and falls back to UserInfoHelper's
     * name when the member or its nickname is null.
     */
    private String getNameInTeam(String tid, String account) {
        TeamMember member = TeamDataCache.getInstance().getTeamMember(tid, account);
        if (member != null && member.getTeamNick() != null) {
            return member.getTeamNick();
        }
        return UserInfoHelper.getUserName(account);
    }

    private void setContentLayout() {
        boolean middle = isMiddleItem();
        int gravity = middle ? android.view.Gravity.CENTER_HORIZONTAL
                : (isReceivedMessage() ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
        ((LinearLayout) view.findViewById(R.id.message_item_row)).setGravity(gravity);
        bodyLayout.setGravity(gravity);
        // 收到的消息状态图标在内容右边，发出的在左边
        contentRow.removeView(contentFrame);
        // A holder may be reused for a message of the other direction, so the frame is removed and
        // reinserted each time: first in the row for received messages, last for sent ones.
        contentRow.addView(contentFrame, isReceivedMessage() ? 0 : contentRow.getChildCount());
        // Middle items, and holders whose background method returns 0, get resource 0, which
        // clears any bubble left from earlier binding.
        int bg = middle ? 0 : (isReceivedMessage() ? leftBackground() : rightBackground());
        contentFrame.setBackgroundResource(bg);
    }

    private void setStatus() {
        MsgStatusEnum status = message.getStatus();
        // The spinner shows only while sending and the alert only on failure; any other status
        // hides both.
        progressBar.setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        alertButton.setVisibility(status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected MsgAdapter getAdapter() {
        return adapter;
    }

    // 下载附件，进度和结果通过消息状态观察者回到列表
    protected void downloadAttachment() {
        NIMClient.getService(MsgService.class).downloadAttachment(message, false);
    }

    /**
     * Casts, unchecked, to whatever type the caller assigns, and searches only inside this row's
     * view.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    protected <T extends View> T findId(int id) {
        return findViewById(id);
    }

    /**
     * Changes each view's existing layout params in place, so every view passed must already have
     * params.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }
}
