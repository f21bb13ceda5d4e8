/*
 * Shows one chat conversation, either one-to-one or team, as a fragment that builds a message list
 * panel and an input panel from its "account", "type" and "customization" arguments and acts as
 * their ModuleProxy. onActivityCreated must run initSession before initViews, because initViews
 * reads the session type that initSession sets. The file and announcement presenters report back
 * through getCheckExistNewFile and getCheckExistNewAnnounce, which slide in a "new file" bar and
 * toggle the announcement red dot. Incoming team messages about bans or admin changes trigger
 * updateBanState, which asks the server for the chat ban state and locks the input panel, counting
 * down minute by minute for timed bans. EventBus subscribers handle outgoing messages, clearing
 * history, jumping to a message and forward results.
 */
package com.zalnolix.im.session.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.activity.PersonInfoActivity;
import com.zalnolix.im.callback.AnimationListener;
import com.zalnolix.im.callback.CustomUIListener;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.db.DbFileHelper;
import com.zalnolix.im.dialog.QrCodePhotoDialog;
import com.zalnolix.im.entity.BanParseProtocol;
import com.zalnolix.im.entity.FileProtocol;
import com.zalnolix.im.file.FileIcons;
import com.zalnolix.im.file.activity.NewFileActivity;
import com.zalnolix.im.file.presenter.AnnouncePresenter;
import com.zalnolix.im.file.presenter.FilePresenter;
import com.zalnolix.im.file.view.AnnounceView;
import com.zalnolix.im.file.view.FileView;
import com.zalnolix.im.fragment.BaseFragment;
import com.zalnolix.im.session.SessionCustomization;
import com.zalnolix.im.session.actions.BaseAction;
import com.zalnolix.im.session.actions.ImageAction;
import com.zalnolix.im.session.actions.LocationAction;
import com.zalnolix.im.session.actions.VideoAction;
import com.zalnolix.im.session.extension.BanHintAttachment;
import com.zalnolix.im.session.extension.BanNoHintAttachment;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.session.helper.SystemMessageDescBuilder;
import com.zalnolix.im.session.module.Container;
import com.zalnolix.im.session.module.ModuleProxy;
import com.zalnolix.im.session.module.input.InputPanel;
import com.zalnolix.im.session.module.list.MessageListPanel;
import com.zalnolix.im.session.util.MsgUtils;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.activity.AdvancedTeamAnnounceActivity;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.BanUtils;
import com.zalnolix.im.util.CheckDoubleUtils;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ShareHelperUtil;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements View.OnClickListener, AnnounceView, FileView, ModuleProxy {

    private boolean initialized = false;
    protected static final String TAG = "MessageActivity";
    /**
     * Request code passed to PersonInfoActivity when the top-right button opens a one-to-one
     * profile; onActivityResult hands results on to the input panel and the share library.
     */
    private static final int REQUEST_CODE_PERSON_INFO = 0X03;

    private View rootView;
    protected String mSessionId;// 会话账号或群ID
    protected SessionTypeEnum mSessionTypeEnum;// 会话类型， 群聊或者P2P聊天
    private SessionCustomization customization;
    protected InputPanel mInputPanel;// 底部输入
    protected MessageListPanel mMessageListPanel;// 消息列表面板
    private boolean hasNewAnnounce;
    private FilePresenter filePresenter;
    private AnnouncePresenter announcePresenter;

    private ImageView smallBellImage;
    private ImageView advanceTipsImage;

    protected TextView mCallMeText;

    private PopupWindow urlParsePopup;

    private View bottomLayout;

    private View fileLayout;

    /**
     * Set from the asynchronous team query in updateSmallBell, so it stays null until that query
     * has returned a team.
     */
    private Team team;

    /**
     * Whole minutes of a timed ban still left; updateBanState sets it and banCountdownTask
     * decrements it once per minute.
     */
    private int banCountdown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed but attachToRoot is false, so the fragment manager adds the view
        // itself. bottomLayout and fileLayout are looked up here because later helpers hide or
        // animate them directly.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        bottomLayout = rootView.findViewById(R.id.messageActivityBottomLayout);
        fileLayout = rootView.findViewById(R.id.top_file_layout);
        getTopLayoutViewId(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initSession has to come first: it reads the arguments that set mSessionId and
        // mSessionTypeEnum, and initViews, initTitleBar and checkHelperMember all branch on those
        // fields.
        initSession();
        initViews();
        initTitleBar();
        checkHelperMember();
        UchatApplication.canClick = true;

        // 群文件
        filePresenter = new FilePresenter();
        filePresenter.attach(this);
        // The result comes back asynchronously through getCheckExistNewFile on this fragment,
        // which attached itself as the FileView.
        filePresenter.getExistNewFile(getActivity(), mSessionId);

        // 群公告
        announcePresenter = new AnnouncePresenter();
        announcePresenter.attach(this);
        // The result comes back through getCheckExistNewAnnounce as a JSON string.
        announcePresenter.getExistNewAnnounce(getActivity(), mSessionId);
    }

    private ImageView shareImage;
    private TextView announceEntryText;
    private TextView announceCountText;
    /**
     * Finds the header views and shows the announcement entry only for team sessions. The views
     * are looked up on each call, so it must run after onCreateView has inflated rootView.
     */
    private void initViews() {
        // 头部控件的赋值
        shareImage = (ImageView) findId(R.id.iv_share);
        mCallMeText = (TextView) findId(R.id.iv_call_me);
        mCallMeText.setOnClickListener(this);
        topLeftText = (TextView) findId(R.id.top_left_textivew);
        topCenterText = (TextView) findId(R.id.top_title_textview);
        topRightText = (TextView) findId(R.id.top_right_textview);
        topLayoutBack = (LinearLayout) findId(R.id.fragment_top_layout_back);

        // 公告数
        announceCountText = (TextView) findId(R.id.tv_announce_count);
        // 群公告小红点
        advanceTipsImage = (ImageView) findId(R.id.im_tips_advance);

        // 公告
        announceEntryText = (TextView) findId(R.id.top_search_bar);

        if (topRightText != null) {
            topRightText.setText("");
            topRightText.setBackgroundResource(R.drawable.two_person);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setOnClickListener(this);
        }
        // For any non-team session, both announcement views are hidden here without a null check,
        // so the layout must contain tv_announce_count and top_search_bar.
        if (mSessionTypeEnum != null && mSessionTypeEnum == SessionTypeEnum.Team) {
            if (announceEntryText != null) {
                announceEntryText.setBackgroundResource(R.drawable.notice);
                announceEntryText.setVisibility(View.VISIBLE);
                announceEntryText.setOnClickListener(this);
            }
        } else {
            announceCountText.setVisibility(View.GONE);
            announceEntryText.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            LogUtils.d("scroll------");
        }
        return super.onTouch(v, event);
    }

    /**
     * Sets the mute bell in the host activity's title area. Team sessions query the team from the
     * SDK asynchronously and read its mute flag. One-to-one sessions read the friend notify
     * setting synchronously and negate it, so a contact with notifications off is passed as muted
     * to smallBellShow.
     */
    private void updateSmallBell() {
        if (mSessionTypeEnum == SessionTypeEnum.Team) {
            // The bell is looked up in the activity, not in rootView, so it may be absent; every
            // use below is guarded by a null check.
            smallBellImage = (ImageView) getActivity().findViewById(R.id.iv_small_bell);
            if (smallBellImage != null) {
                NIMClient.getService(TeamService.class).queryTeam(mSessionId).setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        if (team != null) {
                            LogUtils.d("请求群免打扰状态" + team.mute() + "");
                            MessageFragment.this.team = team;
                            // Only advanced teams keep the announcement entry; for any other team
                            // type both announcement views are hidden once the query returns.
                            if (MessageFragment.this.team.getType() != TeamTypeEnum.Advanced) {
                                if (announceCountText != null) {
                                    announceCountText.setVisibility(View.GONE);
                                }
                                if (announceEntryText != null) {
                                    announceEntryText.setVisibility(View.GONE);
                                }
                            }
                            smallBellImage.setVisibility(NimUIKit.smallBellShow(team.mute()) ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        } else {
            smallBellImage = (ImageView) getActivity().findViewById(R.id.iv_small_bell);
            boolean isNeedNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(mSessionId);
            if (smallBellImage != null) {
                smallBellImage.setVisibility(NimUIKit.smallBellShow(!isNeedNotify) ? View.VISIBLE : View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored once the fragment is detached, because every branch needs the
        // activity to start screens or show dialogs.
        if (getActivity() != null) {
            switch (v.getId()) {
                case R.id.top_search_bar:
                    AdvancedTeamAnnounceActivity.start(getActivity(), mSessionId);
                    break;
                case R.id.top_right_textview:
                    // 打开个人或群资料
                    openTeamInfo();
                    break;
                case R.id.iv_share:
                    if (getActivity() != null) {
                        ShareHelperUtil.defaultShare(getActivity(), "U聊让你药不停，话不停！", "这么便宜的手机充值，妈妈再也不用担心我的话费！低价话费充值，唯有U聊~", "http://im.chatapp.example/share", new UMImage(getActivity(), R.drawable.share_img), new CustomUIListener());
                    }
                    break;
                case R.id.fragment_top_layout_back:
                    LogUtils.d("onBack_pressed--------");
                    onBackPressed();
                    break;
                case R.id.top_file_layout:
                    LogUtils.d("点击顶部flie ---layout");
                    NewFileActivity.start(getActivity(), mSessionId, mSessionTypeEnum, null, 1);
                    break;
                case R.id.iv_call_me:// 定位到@我的消息
                    // mCallMeText is the floating "@ me" badge; the list panel knows the position
                    // of the message that mentions the user.
                    mMessageListPanel.scrollToPosition();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开个人或群资料
     */
    private void openTeamInfo() {
        // With a null session id nothing happens. A team whose cached entry is missing or not one
        // of the user's teams gets a toast instead of its info page.
        if (mSessionId != null) {
            if (mSessionTypeEnum == SessionTypeEnum.P2P) {
                PersonInfoActivity.startActivityForResult(getActivity(), mSessionId, REQUEST_CODE_PERSON_INFO);
            } else if (mSessionTypeEnum == SessionTypeEnum.Team) {
                // Reads TeamDataCache synchronously, so a team not yet cached counts as invalid
                // here even if the server knows it.
                Team team = TeamDataCache.getInstance().getTeamById(mSessionId);
                if (team != null && team.isMyTeam()) {
                    NimUIKit.startTeamInfo(getActivity(), mSessionId);
                } else {
                    Toast.makeText(getActivity(), R.string.team_invalid_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // UchatApplication.canClick is a shared static flag; onActivityCreated also sets it to
        // true.
        UchatApplication.canClick = true;
    }

    /**
     * 检查助手账号
     */
    private void checkHelperMember() {
        // Helper accounts are only checked for one-to-one sessions; team sessions skip this
        // entirely.
        if (mSessionId != null && mSessionTypeEnum == SessionTypeEnum.P2P) {
            handleHelperMember(mSessionId);
        }
    }

    /**
     * 处理助手成员
     *
     * @param sessionId
     */
    private void handleHelperMember(String sessionId) {
        // TeamUtils.isHelperMember returns 0 or less for ordinary accounts. Any positive value
        // hides the profile button and the whole bottom input area, so the user cannot type in
        // that session. The value 4 also gets the share button check.
        int handleMember = TeamUtils.isHelperMember(sessionId);
        if (handleMember > 0) {
            if (topRightText != null) {
                topRightText.setVisibility(View.GONE);
            }
            if (handleMember == 4) {
                setupHelperShare(sessionId);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 特定助手账号显示分享按钮
     *
     * @param sessionId
     */
    private void setupHelperShare(String sessionId) {
        // The share button appears for one exact session id. It also hides topRightText without a
        // null check, which relies on handleHelperMember having run first, since that method only
        // gets here after checking topRightText is not null.
        if (sessionId.equals("hcjvnpmetkozdafw7-lbpw") && shareImage != null) {
            shareImage.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.GONE);
            shareImage.setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        if (topCenterText != null) {
            // A session whose id equals the logged-in account shows a fixed own-device label. Any
            // other session shows the user name from UserInfoHelper. If either id is null, a fixed
            // app title is shown instead.
            if (DemoCache.getAccount() != null && mSessionId != null) {
                if (DemoCache.getAccount().equals(mSessionId)) {
                    topCenterText.setText("我的电脑");
                } else {
                    String sessionName = UserInfoHelper.getUserName(mSessionId);
                    topCenterText.setText(sessionName);
                }
            } else {
                topCenterText.setText("U聊");
            }
        }
        setHintText("消息");
        if (topLeftText != null) {
            topLeftText.setText(R.string.iconfont_back);
        }
        // topLayoutBack has no null check, so the back area must exist in the layout; a click on
        // it goes to onBackPressed through onClick.
        topLayoutBack.setOnClickListener(this);
    }

    /**
     * Fills the top file bar from the protocol: an icon chosen by file name, the formatted size,
     * and "<nickname> 发布于 <time>". When p is null the texts stay as they were, but the click
     * listener that opens the file list is still attached.
     */
    private void bindFileLayout(FileProtocol p) {
        ImageView imageView = (ImageView) findId(fileLayout, R.id.iv_file_form_name);
        TextView tvName = (TextView) findId(fileLayout, R.id.tv_file_form_name);
        TextView tvRam = (TextView) findId(fileLayout, R.id.tv_file_ram_name);
        TextView tvTime = (TextView) findId(fileLayout, R.id.tv_file_time_name);

        if (p != null) {
            imageView.setImageResource(FileIcons.smallIcon(p.fileName));
            tvName.setText(p.fileName);
            tvRam.setText(FileUtil.formatFileSize(p.size));
            tvTime.setText(p.nickName + "发布于" + TimeUtil.getFavoriteCollectTime(p.createDate));
        }
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    NewFileActivity.start(getActivity(), mSessionId, mSessionTypeEnum, null, 1);
                }
            }
        });
    }

    private void showFileLayout() {
        fileLayout.setVisibility(View.VISIBLE);
        // TranslateAnimation deltas are in pixels, so the bar slides down from 296 px above its
        // place to its resting position over 1000 ms.
        TranslateAnimation fileTranslatetAnimation = new TranslateAnimation(0, 0, -296, 0);
        fileTranslatetAnimation.setDuration(1000);
        fileTranslatetAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves getAnimation() null, which is the signal
                // shouldCollapseInputPanel waits for before it will hide the bar.
                fileLayout.clearAnimation();
                fileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            NewFileActivity.start(getActivity(), mSessionId, mSessionTypeEnum, null, 1);
                        }
                    }
                });
            }
        });
        fileLayout.startAnimation(fileTranslatetAnimation);
    }

    private void hideFileLayout() {
        // Dropping any leftover animation first lets the slide-up start from the bar's resting
        // position.
        fileLayout.setAnimation(null);
        TranslateAnimation fileTranslatetAnimation = new TranslateAnimation(0, 0, 0, -296);
        fileTranslatetAnimation.setDuration(1000);
        fileTranslatetAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is set to GONE only when the slide finishes; until then it stays VISIBLE
                // with an animation attached, which stops shouldCollapseInputPanel from starting a
                // second hide.
                fileLayout.setVisibility(View.GONE);
                fileLayout.clearAnimation();
            }
        });
        fileLayout.startAnimation(fileTranslatetAnimation);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Tells the SDK no conversation is in the foreground while this screen is paused; onResume
        // sets it back to this session.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        mInputPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSessionTypeEnum != null && mSessionTypeEnum == SessionTypeEnum.Team) {
            // Restores the announcement red dot from the locally stored flag, which
            // getCheckExistNewAnnounce writes after each server check.
            boolean hasNewAnnounce = DbFileHelper.getExistAnnounce(mSessionId);
            if (hasNewAnnounce) {
                advanceTipsImage.setVisibility(View.VISIBLE);
            } else {
                advanceTipsImage.setVisibility(View.GONE);
            }
        }
        NIMClient.getService(MsgService.class).setChattingAccount(mSessionId, mSessionTypeEnum);
        // While this screen is shown, the hardware volume keys control the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        //更新免打扰状态
        updateSmallBell();
        updateBanState();
        // The posted task runs after onResume returns, so it reads the "@ me" position only after
        // the refreshMessageList call below has run.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessageListPanel.getCallMePosition();
            }
        }, 500);
        hideKeyboard(getView());
        mMessageListPanel.refreshMessageList();
        EventBus.getDefault().register(this);
    }

    /**
     * 检查@记录
     */
    private void checkCallMeMessages() {
        // Scans up to 100 of the newest team messages before an empty anchor for a text message
        // that mentions the user. It returns at the first match; the badge is hidden only when the
        // query succeeds with a null list.
        if (mSessionTypeEnum == SessionTypeEnum.Team) {
            IMMessage anchor = MessageBuilder.createEmptyMessage(mSessionId, SessionTypeEnum.Team, 0);
            NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 100, true)
                    .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> msg, Throwable e) {
                            if (code == 200) {
                                if (msg != null) {
                                    int count = msg.size();
                                    for (int i = 0; i < count; i++) {
                                        IMMessage message = msg.get(i);
                                        if (message != null && message.getMsgType() == MsgTypeEnum.text && TeamUtils.checkMessageIsCallMe(msg.get(i))) {
                                            LogUtils.d("含有@位置" + i + "---" + message.getContent());
                                            return;
                                        }
                                    }
                                } else {
                                    mCallMeText.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // Stops the attachment status observer in case a forward download is still pending.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(attachStatusObserver, false);
        mMessageListPanel.onDestroy();
        observeReceiveMessages(false);
        // Removing the pending countdown keeps banCountdownTask from firing and touching the input
        // panel after the fragment is gone.
        getHandler().removeCallbacks(banCountdownTask);
        filePresenter.dettach();
        announcePresenter.dettach();
        super.onDestroy();
    }

    /**
     * Returns true when the input panel collapsed or the list panel consumed the back press.
     * Otherwise it leaves the chat: it notifies other screens with the change-session event, opens
     * MainActivity and returns false.
     */
    public boolean onBackPressed() {
        if (!mInputPanel.collapse(true) && !mMessageListPanel.onBackPressed()) {
            mInputPanel.backPressed();
            EventBus.getDefault().post("", "com.zalnolix.activity.changesession");
            if (getActivity() != null) {
                MainActivity.start(getActivity());
            }
            return false;
        }
        return true;
    }

    public void refreshMessageList() {
        mMessageListPanel.refreshMessageList();
    }

    /**
     * Reads the session from the arguments and wires both panels to one Container built from them.
     * Existing panels are reloaded with the new container instead of being recreated, so panel
     * state outlives a second call. The incoming message observer is registered here and removed
     * in onDestroy.
     */
    private void initSession() {
        mSessionId = getArguments().getString("account");
        mSessionTypeEnum = (SessionTypeEnum) getArguments().getSerializable("type");
        customization = (SessionCustomization) getArguments().getSerializable("customization");
        Container container = new Container(getActivity(), mSessionId, mSessionTypeEnum, this);
        if (mMessageListPanel == null) {
            mMessageListPanel = new MessageListPanel(container, rootView, false, false);
            mMessageListPanel.setIShowCallMemeberView(new MessageListPanel.IShowCallMemberView() {
                @Override
                public void showCallMemberView(boolean isShow) {
                    if (isShow) {
                        mCallMeText.setVisibility(View.VISIBLE);
                        // Slides the badge in from 400 px to the right over one second. Hiding
                        // only slides it back out, and its visibility stays VISIBLE.
                        ObjectAnimator.ofFloat(mCallMeText, "TranslationX", 400, 0).setDuration(1000).start();
                    } else {
                        ObjectAnimator.ofFloat(mCallMeText, "TranslationX", 0, 400).setDuration(1000).start();
                    }
                }
            });
        } else {
            mMessageListPanel.reload(container, null);
        }
        if (mInputPanel == null) {
            mInputPanel = new InputPanel(container, rootView, getActionList());
            mInputPanel.setCustomization(customization);
        } else {
            mInputPanel.reload(container, customization);
        }
        if (mInputPanel != null) {
            mInputPanel.onStart();
        }
        observeReceiveMessages(true);
        if (customization != null) {
            mMessageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }


    /**
     * Protected so a subclass can veto outgoing messages; in this class every message passes.
     */
    protected boolean isAllowSendMessage(final IMMessage message) {
        return true;
    }

    /**
     * Receives every incoming message batch from the SDK, not only this session's, and hands the
     * whole batch to the list panel, which handles the filtering. In team sessions, a ban hint
     * attachment or a notification whose text mentions admins being appointed or removed makes the
     * fragment re-query the ban state. Several such messages in one batch each start their own
     * request.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (IMMessage msg : messages) {
                if (mSessionTypeEnum == SessionTypeEnum.Team) {
                    // 被禁言相关消息处理
                    if (msg.getAttachment() != null &&
                            (msg.getAttachment() instanceof BanHintAttachment || msg.getAttachment() instanceof BanNoHintAttachment)) {
                        updateBanState();
                    }
                    if (msg.getMsgType() == MsgTypeEnum.notification) {
                        // Only notification messages reach this cast, and team notification
                        // messages carry a NotificationAttachment.
                        String tip = SystemMessageDescBuilder.getTeamNotificationText(msg.getSessionId(), msg.getFromAccount(),
                                ((NotificationAttachment) msg.getAttachment()));
                        if (tip.contains("撤销管理员身份") || tip.contains("任命为管理员")) {
                            updateBanState();
                        }
                    }
                }
            }

            mMessageListPanel.onIncomingMessage(messages);

        }
    };

    private void observeReceiveMessages(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, enable);
    }

    /*
    * 弹出url显示
    * */
    public void initPopUrlParseWindow() {
        // Builds the URL preview popup only once; later calls return early while urlParsePopup is
        // set or the fragment is detached.
        if (urlParsePopup != null || getActivity() == null) return;
        urlParsePopup = new PopupWindow(getActivity());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.url_parse_layout, null);
        urlParsePopup.setContentView(rootView);
        urlParsePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        urlParsePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        urlParsePopup.setTouchable(true);
        TextView parseTitle = (TextView) rootView.findViewById(R.id.tv_url_title);
        TextView parseContent = (TextView) rootView.findViewById(R.id.tv_url_content);
        ImageView parseImage = (ImageView) rootView.findViewById(R.id.iv_url_image);
    }

    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.sendmessage")
    public boolean sendMessage(IMMessage msg) {
        if (null != msg) {
            LogUtils.d(msg.getContent() + "-----------");
        }
        if ((null != msg && null != msg.getAttachment() && msg.getAttachment() instanceof RedPacketHintAttachment) || (isAllowSendMessage(msg))) {
            if (msg != null) {
                Map<String, Object> map = msg.getRemoteExtension();
                if (null == map) {
                    map = new HashMap<String, Object>();
                }
                if (getActivity() != null) {
                    // If the stored identity is null, the extension map is built but never
                    // attached, so the message keeps its original extension.
                    String identity = PreUtils.getString("identity", null);
                    if (identity != null) {
                        map.put("identity", identity);
                        msg.setRemoteExtension(map);
                    }
                }
                NIMClient.getService(MsgService.class).sendMessage(msg, true);
                mMessageListPanel.onMsgSend(msg);
                LogUtils.d("发送消息");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInputPanelExpand() {
        // When the input panel expands, the list scrolls to the bottom so the newest messages stay
        // above it.
        mMessageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Besides collapsing the input, a touch on the list also hides the new-file bar, but only
        // when it is showing and no slide is running. It then tells the presenter the new file has
        // been seen.
        mInputPanel.collapse(false);
        if (fileLayout.getVisibility() == View.VISIBLE) {
            if (fileLayout.getAnimation() == null) {
                hideFileLayout();
                if (filePresenter != null && getActivity() != null) {
                    filePresenter.updateTeamNewFileStatus(getActivity(), mSessionId);
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.clear_message_record")
    public void clearMessageRecord(String info) {
        mMessageListPanel.clearMessageList();
    }

    @Override
    public boolean isLongClickEnabled() {
        // While the input panel is recording, long presses on messages are turned off.
        return !mInputPanel.isRecording();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the input panel and the share library receive every result, because the actions
        // started from the input panel and the share flow each use their own request codes.
        mInputPanel.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            UMShareAPI.get(getActivity().getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Image, video and location actions always come first, in that order, followed by any actions
     * from the customization. The list is read once, when initSession first builds the InputPanel.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<BaseAction>();

        actions.add(new ImageAction());
        actions.add(new VideoAction());
        actions.add(new LocationAction());

        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }

    @Override
    public void getFilesSuccess(List<FileProtocol> list,String msg) {
    }

    // 第一次加载就获取判断是否有服务器更新文件
    @Override
    public void getCheckExistNewFile(FileProtocol p) {
        // A non-null file only leads to the top bar if its message turns out to be incoming. A
        // null result marks the session as having no new file in the local store.
        if (p != null) {
            checkFileMessage(p);
            LogUtils.d(p.fileName + "-----" + p.msgId);
        }
        // 无新文件
        else {
            DbFileHelper.saveDbFileEntity(mSessionId, false);
        }
    }

    // 新文件消息为收到的消息时展示顶部文件栏
    private void checkFileMessage(final FileProtocol out) {
        // Looks up the file's message by uuid in the SDK's store. Only when the query succeeds
        // with code 200 and the first match is incoming does it save the new-file flag, fill the
        // bar and slide it in one second later. A file sent by this user, or one whose message is
        // not stored locally, never shows the bar.
        List<String> uuidList = new ArrayList<>();
        uuidList.add(out.msgId);
        NIMClient.getService(MsgService.class).queryMessageListByUuid(uuidList).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (code == 200) {
                    if (null != result && result.size() > 0 && result.get(0).getDirect() == MsgDirectionEnum.In) {
                        LogUtils.d("get the message-----------");
                        DbFileHelper.saveDbFileEntity(mSessionId, true);
                        bindFileLayout(out);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFileLayout();
                            }
                        }, 1 * 1000);
                    }
                }
            }
        });
    }

    @Override
    public void getCheckExistNewAnnounce(String response) {
        // Expects JSON such as {"result":true}: true shows the red dot and stores true, and false
        // hides it and stores false. A missing "result" key changes nothing, and malformed JSON
        // only prints the stack trace.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("result")) {
                    hasNewAnnounce = jsonObject.getBoolean("result");
                    // A new announcement is acted on only for team sessions; for one-to-one
                    // sessions only hasNewAnnounce is updated.
                    if (mSessionTypeEnum != null && mSessionTypeEnum == SessionTypeEnum.Team) {
                        if (hasNewAnnounce) {
                            advanceTipsImage.setVisibility(View.VISIBLE);
                            DbFileHelper.saveAnnounceEntity(mSessionId, true);
                        } else {
                            advanceTipsImage.setVisibility(View.GONE);
                            DbFileHelper.saveAnnounceEntity(mSessionId, false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits for a message's attachment to finish downloading, then builds a copy for this session
     * with MsgUtils.createNewMessage, sends it and shows it in the list. The observer unregisters
     * itself after the first successful send, so one registration leads to at most one resend. On
     * failure it only hides the progress dialog and shows a toast, and it stays registered.
     */
    private Observer<IMMessage> attachStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
                progressDismiss();
                IMMessage message = MsgUtils.createNewMessage(msg, mSessionId, mSessionTypeEnum);
                NIMClient.getService(MsgService.class).sendMessage(message, true);
                mMessageListPanel.onMsgSend(message);
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(attachStatusObserver, false);
            } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
                progressDismiss();
                ToolUtils.toast("附件下载失败");
            }
        }
    };
    /**
     * Ticks once a minute for a timed ban. Example: a 300 s ban gives banCountdown 5, so 4, 3, 2
     * and 1 are shown on the next ticks, and the fifth tick reaches 0 and lifts the ban. A ban
     * shorter than 60 s starts at 0, shows "0", and is lifted on the first tick when the count
     * drops below 1.
     */
    private Runnable banCountdownTask = new Runnable() {
        @Override
        public void run() {
            banCountdown--;
            if (banCountdown > 0) {
                if (mInputPanel != null) {
                    mInputPanel.setForbidView(true, String.valueOf(banCountdown));
                }
                getHandler().postDelayed(this, 60 * 1000);
            } else {
                // Unbans this session in the shared BanUtils.banList as well as in the input
                // panel, so other code that checks the list sees the ban end at the same time.
                getHandler().removeCallbacks(this);
                BanUtils.banList.remove(mSessionId);
                if (mInputPanel != null) {
                    mInputPanel.setForbidView(false, null);
                }
            }
        }
    };


    private QrCodePhotoDialog messageDialog;

    /**
     * 定位到指定消息
     *
     * @param uuid
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.msg.uuid")
    public void locateMsg(String uuid) {
        // NimUIKit.isSearchMsg is set before the list panel jumps to the message with the given
        // uuid, so code that reads this shared flag sees the search mode.
        NimUIKit.isSearchMsg = true;
        LogUtils.d("获取到定位消息的eventbus");
        mMessageListPanel.locateMsg(uuid);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.transmit")
    private void showTransmitSuccessDialog(String test) {
        // Events arriving within 2 s of the last accepted one are dropped, so a burst of forwards
        // shows one "sent" dialog. Each dialog closes itself after one second if it is still
        // showing.
        if (!CheckDoubleUtils.isShortDoubleClick(2 * 1000)) {
            messageDialog = new QrCodePhotoDialog(getActivity());
            messageDialog.setMessage("已发送");
            messageDialog.show();
            LogUtils.d("已发送对话框显示。。。。");
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                }
            }, 1 * 1000);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.transmit.dialog")
    private void showDialogTransmit(IMMessage tempMsg) {
        // Adds a forwarded message to this list without sending it through this fragment, then
        // scrolls so it is visible.
        if (tempMsg != null) {
            mMessageListPanel.onMsgSend(tempMsg);
            mMessageListPanel.scrollToBottom();
        }
    }

    private void updateBanState() {
        // Only team sessions with a non-empty id are checked; one-to-one chats are never banned
        // here. The result arrives asynchronously and re-reads the fragment state, so repeated
        // calls are resolved by whichever response comes last.
        if (mSessionTypeEnum != SessionTypeEnum.Team || mSessionId == null || mSessionId.equals("")) {
            return;
        }

        if (getActivity() == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", mSessionId);

        AppNetUtils.post(getActivity(), "http://app.im.chatapp.example/api/v1/ban/chat-state", map, new UchatCallBack() {
            @Override
            public void failure(String code, String msg) {
                ToolUtils.toast(msg);
            }

            @Override
            public void tgtInvalid(String result) {
                // An invalid login ticket shows the logged-in-elsewhere prompt, but only while the
                // fragment is still attached.
                if (getActivity() == null) return;
                showLoginOther(result);
            }

            @Override
            public void success(String result) {
                try {
                    BanParseProtocol banParseProtocol = GsonUtils.from(result, BanParseProtocol.class);
                    if (banParseProtocol == null) {
                        ToolUtils.toast("数据解析失败");
                    } else {
                        // TeamUtils.getBanTypeTeam turns the parsed response into 0, 1 or 2; any
                        // other value leaves the input panel as it is.
                        int type = TeamUtils.getBanTypeTeam(banParseProtocol, mSessionTypeEnum, mSessionId);
                        if (mInputPanel != null) {
                            if (type == 0) {// 可以发言
                                mInputPanel.setForbidView(false, null);
                                getHandler().removeCallbacks(banCountdownTask);
                                BanUtils.banList.remove(mSessionId);
                            } else if (type == 1) {// 永久禁言
                                mInputPanel.setForbidView(true, null);
                                mInputPanel.collapse(true);
                                BanUtils.banList.add(mSessionId);
                            } else if (type == 2) {// 限时禁言
                                // Integer division turns the ban length in seconds into whole
                                // minutes, so 90 s shows as 1.
                                banCountdown = banParseProtocol.time / 60;
                                mInputPanel.setForbidView(true, String.valueOf(banParseProtocol.time / 60));
                                // Removing any countdown already queued before posting a new one
                                // keeps a single banCountdownTask chain running; otherwise two
                                // chains would each take away a minute per tick.
                                getHandler().removeCallbacks(banCountdownTask);
                                getHandler().postDelayed(banCountdownTask, 60000);
                                mInputPanel.collapse(true);
                                BanUtils.banList.add(mSessionId);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or applying the result is caught, and it is
                    // passed to CrashUtils only while the fragment is still attached.
                    if (getActivity() != null) {
                        CrashUtils.crash(e, "解析数据异常！");
                    }
                }
            }
        });
    }

}
