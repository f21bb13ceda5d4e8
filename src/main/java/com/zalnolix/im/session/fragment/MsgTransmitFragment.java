/*
 * Forwards one IMMessage, handed in through the fragment arguments, to a conversation the user
 * picks. The list starts with the recent contacts and switches to matching friends and teams while
 * search text is present. Three fixed rows come first: build a new discussion group from a contact
 * picker, pick an existing team, and a third row that does nothing. Every path stores the chosen
 * conversation in targetId and targetSessionType before transmitMessage or showEditDialog runs,
 * since both read those fields. If the copy can't be built, the user is asked to download the
 * attachment, and msgStatusObserver sends it once the download ends.
 */
package com.zalnolix.im.session.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.ui.dialog.ShareEditDialog;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.dialog.QrCodePhotoDialog;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.main.activity.NewTeamListActivity;
import com.zalnolix.im.session.adpter.MsgTransmitAdapter;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.session.util.MsgUtils;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.helper.TeamHelper;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.BanUtils;
import com.zalnolix.im.util.CompUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.UserInfoUtils;
import com.zalnolix.im.view.ImTextWatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class MsgTransmitFragment extends AppFragment {
    /**
     * Bundle key that newInstance writes the message under and onActivityCreated reads it back
     * from.
     */
    private static final String KEY_MESSAGE = "message";

    private ListView contactList;
    private EditText searchEdit;
    /**
     * Filled by the recent-contact query callback. It is the same list object the adapter was
     * built with, so notifyDataSetChanged shows the additions, and it is set on the adapter again
     * when the search text is cleared.
     */
    private List<RecentContact> recentContacts = new ArrayList<>();
    private MsgTransmitAdapter adapter;

    /**
     * Cleared before each launch of the contact picker and passed to
     * TeamHelper.getCreateContactSelectOption along with the limit of 50.
     */
    private ArrayList<String> selectedAccounts = new ArrayList<>();

    /**
     * Conversation the next send goes to. Set on each selection path before transmitMessage, the
     * edit dialog or the download observer reads it.
     */
    private String targetId;
    private SessionTypeEnum targetSessionType;
    private QrCodePhotoDialog qrCodeDialog;

    /**
     * Request codes that onActivityResult uses to tell the contact picker result from the team
     * list result.
     */
    private static final int REQUEST_CONTACT = 1;
    private static final int REQUEST_TEAM = 2;
    private IMMessage message;
    /**
     * Kept in a field so the dialog's button listeners can read the typed text and dismiss the
     * dialog.
     */
    private ShareEditDialog editDialog;

    public static MsgTransmitFragment newInstance(IMMessage message) {
        MsgTransmitFragment fragment = new MsgTransmitFragment();
        Bundle bundle = new Bundle();
        // The message travels as a Serializable argument, so the message field stays null until
        // onActivityCreated reads it.
        bundle.putSerializable(KEY_MESSAGE, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        searchEdit = (EditText) findId(view, R.id.et_search_transmit);
        contactList = (ListView) findId(view, R.id.lv_last_chat_person);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the status observer so that status events from a download still running no
        // longer reach this fragment once it is destroyed.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_transmit_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, message stays null for every later send path.
            message = (IMMessage) getArguments().getSerializable(KEY_MESSAGE);
        }
        // 初始化联系人列表和用户搜索
        initContactList();
        // The result list is rebuilt on every text change: friends first, then teams, each in the
        // order its cache returns them.
        searchEdit.addTextChangedListener(new ImTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() > 0) {
                    // Cleared first so matches from earlier keystrokes don't pile up, since the
                    // same list instance is handed to the adapter each time.
                    searchResults.clear();
                    List<NimUserInfo> users = NimUserInfoCache.getInstance().getUsersOfMyFriend();
                    for(NimUserInfo user : users) {
                        // contains is a case-sensitive substring test, so typing "an" matches
                        // "Jane" but not "ANNA".
                        if (user.getName().contains(s)) {
                            // 如果用户的名字中包含输入的字符则放入结果列表
                            searchResults.add(UserInfoUtils.getCustomRecentContact(user));
                        }
                    }

                    List<Team> teams = TeamDataCache.getInstance().getAllTeams();
                    for(Team team : teams) {
                        // 如果群的名字中包含输入的字符则放入结果列表
                        if(team != null && team.getName().contains(s)) {
                            searchResults.add(TeamUtils.getCustomRecentContact(team));
                        }
                    }
                    // The adapter now shows search results, so the click handler resolves
                    // positions against this list.
                    adapter.setList(searchResults);
                }else {
                    // The list returns to recent contacts when the text is null or empty.
                    adapter.setList(recentContacts);
                }
            }
        });
    }

    /**
     * Reused between searches and rebuilt in place by the text watcher.
     */
    private ArrayList<RecentContact> searchResults = new ArrayList<>();

    /**
     * 群和个人是否可见
     */
    private Boolean isContactShowable(RecentContact recentContact) {
        // 如果是群
        if (recentContact.getSessionType() == SessionTypeEnum.Team) {
            Team team = TeamDataCache.getInstance().getTeamById(recentContact.getContactId());
            return team != null && team.isMyTeam();
        }
        // 是个人，则展示
        return true;
    }

    private void initContactList() {
        // The adapter is bound to the still-empty list before the query, so no contacts are shown
        // until the callback fills it.
        adapter = new MsgTransmitAdapter(getActivity(), recentContacts);
        contactList.setAdapter(adapter);
        // 查询最近联系人列表数据
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                // recents参数即为最近联系人列表（最近会话列表）
                if (code == 200 && recents != null && recents.size() > 0) {
                    // Sorted before filtering, so the kept entries stay in the comparator's order.
                    Collections.sort(recents, CompUtils.comp);
                    for (int i = 0; i < recents.size(); i++) {
                        // An entry is kept only when isHelperMember returns 0 and
                        // isContactShowable returns true.
                        if (TeamUtils.isHelperMember(recents.get(i).getContactId()) == 0 && isContactShowable(recents.get(i))) {
                            RecentContact recentContact = recents.get(i);
                            recentContacts.add(recentContact);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 are the fixed rows. Any higher position maps to adapter item
                // position minus DEFAULT_HEADER_COUNT; for example, position 5 is item 2.
                switch (position) {
                    case 0:
                        // 选择创建讨论组
                        selectedAccounts.clear();
                        ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(selectedAccounts, 50);
                        option.title = "邀请组成员";
                        NimUIKit.startContactSelect(getActivity(), option, REQUEST_CONTACT);
                        break;
                    case 1:
                        // 进入群
                        NewTeamListActivity.start(getActivity(), message, REQUEST_TEAM);
                        break;
                    case 2:
                        break;
                    default:
                        // Reads from whatever list the adapter holds at the moment, search results
                        // or recent contacts.
                        final RecentContact recentContact = (RecentContact) parent.getAdapter().getItem(position - DEFAULT_HEADER_COUNT);
                        if (recentContact != null) {
                            if (getActivity() != null) {
                                // For a normal message the target is stored only when the user
                                // presses OK, so Cancel leaves the earlier target untouched.
                                if (!FileUtil.isShareMsg(message)) {
                                    String msgContent = FileUtil.getFileAttachmentTitle(getActivity().getString(R.string.label_transmit_to_who), message);
                                    String targetName = UserInfoHelper.getUserTitleName(recentContact.getContactId(), recentContact.getSessionType());

                                    EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), msgContent, targetName, false, new EasyAlertDialogHelper.OnDialogActionListener() {
                                        @Override
                                        public void doCancelAction() {
                                        }

                                        @Override
                                        public void doOkAction() {
                                            targetId = recentContact.getContactId();
                                            targetSessionType = recentContact.getSessionType();

                                            transmitMessage(message);
                                        }
                                    }).show();
                                } else {
                                    // For a share message the target is stored right away, because
                                    // the send button of the edit dialog reads these fields.
                                    targetId = recentContact.getContactId();
                                    targetSessionType = recentContact.getSessionType();

                                    showEditDialog(getActivity(), message);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Number of fixed rows ahead of the first contact in the list.
     */
    private static final int DEFAULT_HEADER_COUNT = 3;

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CONTACT) {
            // The picker returns the chosen accounts under "RESULT_DATA". An empty or absent list
            // only shows a toast.
            final ArrayList<String> accounts = data.getStringArrayListExtra("RESULT_DATA");
            if (accounts == null || accounts.isEmpty()) {
                ToolUtils.toast("请选择至少一个联系人！");
            } else {
                if (getActivity() != null) {
                    if (!FileUtil.isShareMsg(message)) {
                        String msgContent = "确定发送给：";
                        // The confirm dialog shows the name that TeamUtils.getDiscussName builds
                        // from the accounts, the same one createTeamAndTransmit gives the new
                        // team.
                        String targetName = TeamUtils.getDiscussName(accounts);

                        EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), msgContent, targetName, false, new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doCancelAction() {
                            }

                            @Override
                            public void doOkAction() {
                                createTeamAndTransmit(accounts);
                            }
                        }).show();
                    } else {
                        // Share messages skip the confirm step. The edit dialog opens after the
                        // team has been created.
                        createTeamAndTransmit(accounts);
                    }
                }
            }
        } else if (requestCode == REQUEST_TEAM){
            // The team list returns the team id under "teamid", which is then looked up in
            // TeamDataCache.
            String id = data.getStringExtra("teamid");
            final Team team = TeamDataCache.getInstance().getTeamById(id);

            if (!FileUtil.isShareMsg(message)) {
                String msgContent = FileUtil.getFileAttachmentTitle("确定发送给:", message);
                EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), msgContent, team.getName(), false, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {

                    }

                    @Override
                    public void doOkAction() {
                        targetId = team.getId();
                        targetSessionType = SessionTypeEnum.Team;

                        transmitMessage(message);
                    }
                }).show();
            } else {
                targetId = team.getId();
                targetSessionType = SessionTypeEnum.Team;

                showEditDialog(getActivity(), message);
            }
        }
    }

    /**
     * Creates a Normal team from the picked accounts and sends once it exists. The team name falls
     * back to "讨论组" when the built name is null or empty. On code 200 the team is cached and
     * becomes the target, then either the edit dialog opens or the message is sent at once. Any
     * other code shows a toast and closes the host activity.
     */
    private void createTeamAndTransmit(final ArrayList<String> accounts) {
        String name = TeamUtils.getDiscussName(accounts);
        LogUtils.d(name + "----------------");
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name == null || TextUtils.isEmpty(name) ? "讨论组" : name);
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", accounts)
                .setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable exception) {
                        if (code == 200) {
                            progressDismiss();
                            // Caching the new team lets later TeamDataCache lookups, such as
                            // isContactShowable, find it.
                            TeamDataCache.getInstance().addOrUpdateTeam(team);
                            targetId = team.getId();
                            targetSessionType = SessionTypeEnum.Team;

                            if(FileUtil.isShareMsg(message)) {
                                showEditDialog(getActivity(), message);
                            } else {
                                transmitMessage(message);
                            }
                        } else {
                            ToolUtils.toast("新聊天创建失败");
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Builds a copy addressed to targetId and targetSessionType and sends it. The method returns
     * false only when the team target is muted; it also returns true when no copy could be built
     * and the download hint is shown instead.
     */
    public boolean transmitMessage(IMMessage message) {
        final IMMessage newMessage = MsgUtils.createNewMessage(message, targetId, targetSessionType);

        boolean success = true;

        // A team target found in BanUtils.banList is refused; the user sees a toast and the host
        // activity closes.
        if (targetSessionType == SessionTypeEnum.Team && BanUtils.banList.contains(targetId)) {
            ToolUtils.toast("禁言中，请解禁后再试");
            getActivity().finish();
            success = false;
        } else {
            if (newMessage != null) {
                NIMClient.getService(MsgService.class).sendMessage(newMessage, true);
                // After the SDK send, the copy is also handed to MsgUtils.sendShareMsg, and the
                // success toast shows only for share messages.
                MsgUtils.sendShareMsg(newMessage);

                if(FileUtil.isShareMsg(newMessage)) {
                    ToolUtils.toast("分享成功");
                }

                if (getActivity() != null) {
                    // The copy is posted under the dialog tag only when its type and session id
                    // equal the original's, that is, when it was forwarded into the same
                    // conversation. The plain transmit event is posted every time, and the
                    // activity then closes.
                    if (newMessage.getMsgType() == message.getMsgType() && newMessage.getSessionId().equals(message.getSessionId()))
                        EventBus.getDefault().post(newMessage, "com.zalnolix.activity.transmit.dialog");
                    EventBus.getDefault().post("", "com.zalnolix.activity.transmit");
                    getActivity().finish();
                }
            } else {
                // A null copy leads to the download prompt, which gets the original message so its
                // attachment is the one fetched.
                showDownloadHint(message);
            }
        }

        return success;
    }

    /**
     * 下载附件提示
     */
    private void showDownloadHint(final IMMessage message) {
        // OK starts the attachment download of the original message, shows progress and registers
        // the status observer. Cancel does nothing.
        EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), "提示:", "请将图片/视频/文件下载后，再进行转发", false, new EasyAlertDialogHelper.OnDialogActionListener() {
            @Override
            public void doCancelAction() {

            }

            @Override
            public void doOkAction() {
                // 下载附件
                NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                progressShow();
                // The observer is registered only after the download has started. It stays
                // registered until this download ends or the fragment is destroyed.
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, true);
            }
        }).show();
    }

    private Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            // Status events for other messages are skipped by comparing uuids with the original
            // message.
            if (!message.getUuid().equals(imMessage.getUuid())) {
                return;
            }
            // Once the attachment has arrived, the copy is built from the updated message and sent
            // to the stored target. This path skips the ban check, sendShareMsg and the EventBus
            // posts that transmitMessage runs.
            if (imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                progressDismiss();
                IMMessage newMessage = MsgUtils.createNewMessage(imMessage, targetId, targetSessionType);
                NIMClient.getService(MsgService.class).sendMessage(newMessage, true);
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, false);

                if (getActivity() != null)
                    getActivity().finish();
            } else if (imMessage.getAttachStatus() == AttachStatusEnum.fail) {
                progressDismiss();
                ToolUtils.toast("附件下载失败");
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, false);
            }
        }
    };

    /**
     * Casts the attachment to UrlParseAttachment, so this must only be called for share messages.
     * Send writes the typed text into the local extension under "share", forwards through
     * transmitMessage and then dismisses the dialog. The other button only dismisses it.
     */
    public void showEditDialog(Context context, final IMMessage message) {

        final UrlParseAttachment attachment = (UrlParseAttachment) message.getAttachment();
        editDialog = new ShareEditDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editDialog != null) {
                    String shareMsg = editDialog.getEditMessage();
                    // getLocalExtension can return null, so a new map is made before the text is
                    // stored.
                    Map<String, Object> extension = message.getLocalExtension();
                    if(extension == null)
                        extension = new HashMap<>();
                    extension.put("share", shareMsg);
                    message.setLocalExtension(extension);
                    // Sending comes before dismissing; transmitMessage may already have closed the
                    // host activity.
                    transmitMessage(message);
                    if(editDialog.isShowing()){
                        editDialog.dismiss();
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editDialog != null) {
                    if(editDialog.isShowing()){
                        editDialog.dismiss();
                    }
                }
            }
        }, (UrlParseAttachment) message.getAttachment());

        UrlParseAttachment url = (UrlParseAttachment) message.getAttachment();
        editDialog.updateView(url);
        editDialog.setTitle(attachment.title);
        // The soft keyboard is shown for the edit field when the dialog opens and hidden through
        // that field's window token when the dialog closes.
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editDialog.getEdit(), InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editDialog.getEdit().getWindowToken(), 0);
            }
        });
        editDialog.show();
    }
}
