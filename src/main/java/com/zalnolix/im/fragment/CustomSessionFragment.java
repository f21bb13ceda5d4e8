package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.stat.StatService;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.CustomRecentSessionAdapter;
import com.zalnolix.im.common.ui.dialog.CustomAlertDialog;
import com.zalnolix.im.iview.SessionView;
import com.zalnolix.im.main.activity.MultiportActivity;
import com.zalnolix.im.main.reminder.ReminderManager;
import com.zalnolix.im.presenter.SessionPresenter;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.uinfo.UserInfoObservable;
import com.zalnolix.im.util.NetHelper;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.EventBus;

/**
 * 消息列表
 */
public class CustomSessionFragment extends BaseFragment implements SessionView {
    private List<OnlineClient> onlineClients;
    private View statusNotifyBar;
    private View multiportNotifyBar;
    private SessionPresenter sessionPresenter;
    private CustomRecentSessionAdapter sessionAdapter;
    private List<RecentContact> recentContacts = new ArrayList<>();
    private ListView sessionListView;
    private TextView emptyHintView;
    private RelativeLayout emptyBgLayout;
    private UserInfoObservable.UserInfoObserver userInfoObserver;
    private TeamDataCache.TeamDataChangedObserver teamDataObserver;
    private TeamDataCache.TeamMemberDataChangedObserver teamMemberDataObserver;

    public static final long RECENT_TAG_STICKY = 1; // 联系人置顶tag



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uchat_recent_contacts, container, false);
        findView(view);
        return view;
    }

    private void findView(View mainview) {
        sessionListView = (ListView) mainview.findViewById(R.id.lvMessages);
        emptyBgLayout = (RelativeLayout) mainview.findViewById(R.id.emptyBg);
        emptyHintView = (TextView) mainview.findViewById(R.id.message_list_empty_hint);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionPresenter = new SessionPresenter();
        sessionPresenter.attach(this);
        sessionPresenter.getRecentContacts();
        setItemListeners();
        initSessionList();
        registerObservers(true);
        EventBus.getDefault().register(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (!NetHelper.IsHaveInternet(getActivity())) {
                statusNotifyBar.setVisibility(View.VISIBLE);
            } else {
                statusNotifyBar.setVisibility(View.GONE);
            }

            StatService.trackBeginPage(getActivity(), CustomSessionFragment.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            StatService.trackEndPage(getActivity(), CustomSessionFragment.class.getSimpleName());
        }
    }
     /**
     * 初始化消息列表
     */
    private void initSessionList() {
        initNotifyBar(); // 初始化消息提醒
        registerObservers(true);
        // 延迟随机时间后注册多端登录监听
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientsObserver, true);
            }

        }, new Random().nextInt(5 * 1000));
        if (getActivity() != null) {
            sessionAdapter = new CustomRecentSessionAdapter(getActivity(), recentContacts);
            sessionListView.setAdapter(sessionAdapter);
            sessionListView.setItemsCanFocus(true);
            sessionListView.setEmptyView(getActivity().findViewById(R.id.emptyBg));
        }
    }

    /**
     * 刷新列表适配器
     */
    public void adapterNotify() {
        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        }
    }

    private void setItemListeners() {
        sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSession(parent, position);
            }
        });
        sessionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showContactMenu((RecentContact) parent.getAdapter().getItem(position));
                return true;
            }
        });
    }

    /**
     * 打开某个会话
     *
     * @param parent
     * @param position
     */
    private void openSession(AdapterView<?> parent, int position) {
        final RecentContact item = (RecentContact) parent.getAdapter().getItem(position);
        if (item != null) {
            NIMClient.getService(MsgService.class).clearUnreadCount(item.getContactId(), item.getSessionType());

            if (item.getSessionType() != null) {
                if (item.getSessionType() == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(getActivity(), item.getContactId());
                } else if (item.getSessionType() == SessionTypeEnum.Team) {
                    SessionHelper.startTeamSession(getActivity(), item.getContactId());//群聊
                    DemoCache.callSessionList.remove(item.getContactId());
                }
            }
        }
    }

    /**
     * 获取Contact sucess的回调方法
     *
     * @param result
     */
    @Override
    public void getContactSuccess(List<RecentContact> result) {
        recentContacts.clear();
        for (RecentContact recent : result) {
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                Boolean isValid = isTeamContactValid(recent);
                if (isValid) {
                    recentContacts.add(recent);
                }
            } else {
                recentContacts.add(recent);
            }
        }
        sessionAdapter.notifyDataSetChanged();
        refreshList(true);
    }

    /**
     * 获取contact失败回调
     *
     * @param error
     */
    @Override
    public void getContactFail(String error) {
        ToolUtils.toast(error);
    }

    /**
     * 刷新消息列表数据的方法
     */
    public void notifyDataSetChanged() {
        sessionAdapter.notifyDataSetChanged();
        boolean isEmpty = recentContacts.isEmpty();
        emptyBgLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        // 没有会话时的提示
        emptyHintView.setHint("还没有会话，去府群中聊聊吧！");
    }

    /**
     * ********************** 收消息，处理状态变化 ********************
     */
    private void registerObservers(final Boolean register) {
        NimUserInfoCache.getInstance().registerUserDataChangedObserver(userDataChangedObserver, register);
        initTeamDataObserver();
        initTeamMemberObserver();
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentContactObserver, register);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeRecentContactDeleted(recentDeletedObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageListObserver, register);
        setTeamDataObserver(register);
        setTeamMemberObserver(register);
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
        // 注册多端登录监听
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientsObserver, register);
            }

        }, new Random().nextInt(5 * 1000));
    }

    private void setTeamDataObserver(boolean isRegOrNot) {
        if (isRegOrNot) {
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataObserver);
        }
    }

    private void setTeamMemberObserver(boolean isRegOrNot) {
        if (isRegOrNot) {
            TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(teamMemberDataObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(teamMemberDataObserver);
        }
    }

    /**
     * 用户状态变化
     */
    NimUserInfoCache.UserDataChangedObserver userDataChangedObserver = new NimUserInfoCache.UserDataChangedObserver() {
        @Override
        public void onUpdateUsers(List<NimUserInfo> accounts) {
            notifyDataSetChanged();
        }
    };

    /**
     * 初始化消息提醒
     */
    private void initNotifyBar() {
        // 初始化网络状态提示栏
        statusNotifyBar = getView().findViewById(R.id.status_notify_bar);

        // 初始化网络状态提示文本
        TextView statusDescLabel = (TextView) getView().findViewById(R.id.status_desc_label);

        // 默认隐藏网络状态提示栏
        statusNotifyBar.setVisibility(View.GONE);
        // 初始化PC在线通知栏
        multiportNotifyBar = getView().findViewById(R.id.ll_notify_bar);

        multiportNotifyBar.setVisibility(View.GONE);

        multiportNotifyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiportActivity.startActivity(getActivity(), onlineClients);
            }
        });
    }

    Observer<List<OnlineClient>> onlineClientsObserver = new Observer<List<OnlineClient>>() {

        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            CustomSessionFragment.this.onlineClients = onlineClients;
            if (onlineClients != null && onlineClients.size() != 0) {
                multiportNotifyBar.setVisibility(View.VISIBLE);
                TextView tv_tip = (TextView) multiportNotifyBar.findViewById(R.id.multiport_desc_label);
                for (int i = 0; i < onlineClients.size(); i++) {
                    OnlineClient client = onlineClients.get(i);
                    LogUtils.d(client.getClientIp()+"--"+client.getOs()+"---"+client.getLoginTime()+ ", " + client.getClientType());

                    switch (client.getClientType()) {
                        case 1:
                        case 2:
                            break;
                        case 4: // PC
                            if (isAdded()) {
                                tv_tip.setText(getString(R.string.multiport_logging) + getString(R.string.computer_version));
                                multiportNotifyBar.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 16: // Web
                            if (isAdded()) {
                                tv_tip.setText(getString(R.string.multiport_logging) + getString(R.string.web_version));
                                multiportNotifyBar.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            if (isAdded()) {
                                multiportNotifyBar.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            } else
                multiportNotifyBar.setVisibility(View.GONE);
        }
    };

    Observer<List<IMMessage>> messageListObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                for (IMMessage message : messages) {
                }
            }
        }
    };

    Observer<RecentContact> recentDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            if (recentContact != null) {
                for (RecentContact item : recentContacts) {
                    if (TextUtils.equals(item.getContactId(), recentContact.getContactId()) && (item.getSessionType() == recentContact.getSessionType())) {
                        recentContacts.remove(item);
                        refreshList(true);
                        break;
                    }
                }
            } else {
                recentContacts.clear();
                refreshList(true);
            }
        }
    };

    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            int index = indexOfMessage(message.getUuid());
            if (index >= 0 && index < recentContacts.size()) {
                RecentContact item = recentContacts.get(index);
                item.setMsgStatus(message.getStatus());
                sessionAdapter.notifyDataSetChanged();
            }
        }
    };

    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            for (RecentContact loadRecentItem : recentContacts) {
                boolean update = false;
                for (int i = 0; i < CustomSessionFragment.this.recentContacts.size(); i++) {
                    RecentContact item = CustomSessionFragment.this.recentContacts.get(i);
                    if (loadRecentItem.getContactId().equals(item.getContactId()) && loadRecentItem.getSessionType() == item.getSessionType()) {
                        update = true;
                        break;
                    }
                }
                boolean needAdd = isContactVisible(loadRecentItem) && isTeamContactValid(loadRecentItem);
                if (update) {
                    if (needAdd) {
                        int removeIndex = -1;
                        for (int j = 0; j < CustomSessionFragment.this.recentContacts.size(); j++) {
                            RecentContact item = CustomSessionFragment.this.recentContacts.get(j);
                            if (loadRecentItem.getContactId().equals(item.getContactId()) && loadRecentItem.getSessionType() == item.getSessionType()) {
                                removeIndex = j;
                                break;
                            }
                        }
                        if (removeIndex >= 0) {
                            CustomSessionFragment.this.recentContacts.remove(removeIndex);
                        }
                        markCallMeContact(loadRecentItem);
                        CustomSessionFragment.this.recentContacts.add(loadRecentItem);
                    }
                } else {
                    if (needAdd) {
                        markCallMeContact(loadRecentItem);
                        CustomSessionFragment.this.recentContacts.add(loadRecentItem);
                    }
                }
            }
            refreshList(true);
        }
    };
    /**
     * 用户状态变化
     */
    NimUserInfoCache.UserDataChangedObserver userDataChangedObserver2 = new NimUserInfoCache.UserDataChangedObserver() {
        @Override
        public void onUpdateUsers(List<NimUserInfo> accounts) {
            notifyDataSetChanged();
        }
    };

    /**
     * ********************** 最近联系人列表排序 ********************
     */
    public static Comparator<RecentContact> comp = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            long tag = (o1.getTag() & RECENT_TAG_STICKY) - (o2.getTag() & RECENT_TAG_STICKY);
            if (tag != 0) {
                return tag > 0 ? -1 : 1;
            } else {
                long time = o1.getTime() - o2.getTime();
                return time == 0 ? 0 : (time > 0 ? -1 : 1);
            }
        }
    };

    @Override
    public void onDestroy() {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientsObserver, false);
        registerObservers(false);
        sessionPresenter.dettach();
        super.onDestroy();

    }

    private void sortContacts(List<RecentContact> contacts) {
        if (contacts.size() == 0) {
            return;
        }
        Collections.sort(contacts, comp);
    }

    private void removeEmptyContacts(List<RecentContact> contacts) {
        for (int i = contacts.size() - 1; i >= 0; i--) {
            if (contacts.get(i).getTime() == 0) {
                recentContacts.remove(i);
            }
        }
    }

    private void refreshList(boolean addFooter) {
        sortContacts(recentContacts);
        removeEmptyContacts(recentContacts);
        notifyDataSetChanged();

        if (addFooter) {
            int unreadNum = 0;

            for (RecentContact r : recentContacts) {
                unreadNum += r.getUnreadCount();
            }
            ReminderManager.getInstance().updateSessionUnreadNum(unreadNum);
        }
    }

    /**
     * 是否含有指定tag
     */
    private boolean hasTag(RecentContact recent, long tag) {
        return (recent.getTag() & tag) == tag;
    }

    /**
     * ********************** 菜单 ********************
     */


    private void showContactMenu(final RecentContact contact) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setTitle(UserInfoHelper.getUserTitleName(contact.getContactId(), contact.getSessionType()));
        alertDialog.addItem(getString(R.string.main_msg_list_delete_chatting), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                deleteContact(contact);
            }
        });
        alertDialog.addItem(hasTag(contact, RECENT_TAG_STICKY) ? getString(R.string.main_msg_list_clear_sticky_on_top)
                        : getString(R.string.main_msg_list_sticky_on_top),
                new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        if (hasTag(contact, RECENT_TAG_STICKY)) {
                            removeTag(contact, RECENT_TAG_STICKY);
                        } else {
                            addTag(contact, RECENT_TAG_STICKY);
                        }
                        NIMClient.getService(MsgService.class).updateRecent(contact);
                        refreshList(false);
                    }
                });
        alertDialog.show();
    }

    private void deleteContact(RecentContact contact) {
        NIMClient.getService(MsgService.class).deleteRecentContact(contact);
        NIMClient.getService(MsgService.class).clearChattingHistory(contact.getContactId(), contact.getSessionType());
        recentContacts.remove(contact);
        LogUtils.d("当前消息列表数量：----"+contact.getUnreadCount());
        if (contact.getUnreadCount()>0){
            refreshList(true);
        }else
            notifyDataSetChanged();
    }

    private void removeTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() & ~tag);
    }

    private void addTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() | tag);
    }


    /**
     * 注册用户信息变化监听
     */
    private void registerUserInfoObserver() {
        if (userInfoObserver == null) {
            userInfoObserver = new UserInfoObservable.UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    refreshList(false);
                }
            };
        }

        UserInfoHelper.registerObserver(userInfoObserver);
    }

    private void unregisterUserInfoObserver() {
        if (userInfoObserver != null) {
            UserInfoHelper.unregisterObserver(userInfoObserver);
        }
    }

    private void initTeamDataObserver() {
        if (teamDataObserver == null) {
            teamDataObserver = new TeamDataCache.TeamDataChangedObserver() {
                @Override
                public void onUpdateTeams(List<Team> teams) {
                    sessionAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRemoveTeam(Team team) {
                    LogUtils.d("移动出群的通知，会话列表更新操作");
                    for (RecentContact recentContact : recentContacts) {
                        if (recentContact.getSessionType() == SessionTypeEnum.Team && recentContact.getContactId().equals(team.getId())) {
                            recentContacts.remove(recentContact);
                            sessionAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            };
        }
    }

    private void initTeamMemberObserver() {
        if (teamMemberDataObserver == null) {
            teamMemberDataObserver = new TeamDataCache.TeamMemberDataChangedObserver() {
                @Override
                public void onUpdateTeamMember(List<TeamMember> members) {
                    sessionAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRemoveTeamMember(TeamMember member) {
                }
            };
        }
    }


    private int indexOfMessage(String uuid) {
        for (int i = 0; i < recentContacts.size(); i++) {
            if (TextUtils.equals(recentContacts.get(i).getRecentMessageId(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    private void markCallMeContact(RecentContact contact) {
        // 最近联系人的当前内容是否有@你的，存在本地map 在adapter中标记
        if ((contact == null) || !(contact.getSessionType() == SessionTypeEnum.Team
                && contact.getMsgType() == MsgTypeEnum.text)) {
            return;
        }
        String recentUuid = contact.getRecentMessageId();
        List<String> uuids = new ArrayList<>();
        uuids.add(recentUuid);
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (messages == null || messages.size() == 0) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (TeamUtils.checkMessageIsCallMe(messages.get(0))) {
                contact.setTag(100L | (contact.getTag() & RECENT_TAG_STICKY));
                DemoCache.putCallMap(contact.getContactId(), contact.getRecentMessageId());
                return;
            }
        }
    }

    private boolean isContactVisible(RecentContact contact) {
        boolean isVisible = true;
        if (contact.getAttachment() != null && contact.getAttachment() instanceof RedPacketHintAttachment) {
            String account = DemoCache.getAccount();
            RedPacketHintAttachment attachment = (RedPacketHintAttachment) contact.getAttachment();
            if ((account.equals(attachment.getFrom()) || account.equals(attachment.getGrabAccount()))) {
                isVisible = true;
            } else {
                isVisible = false;
            }
        }
        return isVisible;
    }

    private Boolean isTeamContactValid(RecentContact contact) {
        Boolean isValid = true;
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            // 排除已经退出的群
            Team team = TeamDataCache.getInstance().getTeamById(contact.getContactId());
            isValid = (team != null && team.isMyTeam());
        }
        return isValid;
    }

}
