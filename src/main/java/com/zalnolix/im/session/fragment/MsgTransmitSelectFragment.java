/*
 * Lets the user pick recent conversations or contacts and forwards one message to them. The
 * message arrives as a serialized argument. initData loads recent contacts into a checkable list,
 * and each check toggles a matching avatar in a horizontal grid whose count drives the confirm
 * button. Confirming goes through checkShare: share messages first open an edit dialog, others a
 * confirm dialog, and both end in sendToContacts, which sends one copy per target and finishes the
 * activity. Targets picked in the contact selector are kept in selectedContacts with
 * fromContactPick set, and the attachment observer reads that flag to decide which path to resume.
 */
package com.zalnolix.im.session.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.ui.dialog.ShareEditDialog;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.contact.core.model.CustomContact;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.contact_selector.adapter.ContactSelectAvatarAdapter;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.session.adpter.MsgTransmitSelectAdapter;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.session.util.MsgUtils;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.helper.TeamHelper;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.BanUtils;
import com.zalnolix.im.util.CompUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.ImTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 转发选择
 */
public class MsgTransmitSelectFragment extends AppFragment implements
        MsgTransmitSelectAdapter.CheckClickListener {
    private MsgTransmitSelectAdapter transmitAdapter;
    private ContactSelectAvatarAdapter avatarAdapter;
    private ListView recentListView;
    /**
     * Backs the list adapter and is only appended to, after the recent-contacts query. The search
     * watcher filters from it without changing it.
     */
    private List<RecentContact> recentContacts = new ArrayList<RecentContact>();
    private GridView selectGrid;
    private HorizontalScrollView selectScroll;
    private IMMessage message;
    private static final String EXTRA_MESSAGE = "message";

    private EditText searchEdit;
    private Button sendButton;

    private static final int REQUEST_CONTACT_SELECT = 10;

    /**
     * Reused buffer holding the ids of the avatars already chosen, handed to the contact selector
     * so it shows them as preselected.
     */
    private ArrayList<String> selectedAccounts = new ArrayList<>();
    /**
     * Rebuilt on each search keystroke; the adapter points at it while a query is active.
     */
    private List<RecentContact> filteredRecent = new ArrayList<>();

    // true when the targets were picked in the contact selector
    private boolean fromContactPick;
    /**
     * Targets returned by the contact selector, each built as a P2P contact; sendToContacts reads
     * them when the attachment observer resumes a picked send.
     */
    private List<IContact> selectedContacts = new ArrayList<IContact>();


    /**
     * Continues the transmit once the attachment of the message has been downloaded.
     */
    private Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // Progress is shown on every status event and dismissed in this observer only on
            // failure. Image and video wait for their downloaded check, then resume with the
            // picked list or with checkShare. The observer unregisters itself once it acts.
            progressShow();
            if (msg.getMsgType() == MsgTypeEnum.image) {
                if (MsgUtils.isOriginImageHasDownloaded(msg)) {
                    if (fromContactPick) {
                        sendToContacts(selectedContacts);
                        unregisterMsgObserver();
                    } else {
                        checkShare();
                        unregisterMsgObserver();
                    }

                }
            } else if (msg.getMsgType() == MsgTypeEnum.video) {
                if (MsgUtils.isVideoHasDownloaded(msg)) {
                    if (fromContactPick) {
                        sendToContacts(selectedContacts);
                        unregisterMsgObserver();
                    } else {
                        checkShare();
                        unregisterMsgObserver();
                    }
                }
            } else if (msg.getMsgType() == MsgTypeEnum.file) {
                // Unlike images and video, files skip checkShare and go straight to
                // transmitToSelected, so no edit dialog opens on this path.
                if (MsgUtils.isFileHasDownloaded(msg)) {
                    if (fromContactPick) {
                        sendToContacts(selectedContacts);
                        unregisterMsgObserver();
                    } else {
                        transmitToSelected();
                        unregisterMsgObserver();
                    }
                }
            } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
                progressDismiss();
                ToolUtils.toast("附件下载失败");
                unregisterMsgObserver();
            }
        }
    };

    /**
     * The message travels as a Serializable argument, which onActivityCreated reads back.
     */
    public static MsgTransmitSelectFragment newInstance(IMMessage message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MESSAGE, message);

        MsgTransmitSelectFragment fragment = new MsgTransmitSelectFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    protected void initView(View view, Bundle saveInstanceState) {

        searchEdit = (EditText) findId(view, R.id.et_search_transmit);
        recentListView = (ListView) findId(view, R.id.lv_last_chat_person);
        findId(view, R.id.bottom_gridview_layout).setVisibility(View.VISIBLE);
        sendButton = (Button) findId(view, R.id.btnSelect);
        // The fragment itself is the click listener; onClick dispatches on the btnSelect id.
        sendButton.setOnClickListener(this);
        selectGrid = (GridView) findId(view, R.id.contact_select_area_grid);
        selectScroll = (HorizontalScrollView) findId(view, R.id.contact_select_area);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.msg_transmit_fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The message is read before initData runs. Without arguments it stays null, and
        // transmitToSelected returns before sending.
        if (getArguments() != null) {
            message = (IMMessage) getArguments().getSerializable(EXTRA_MESSAGE);
        }
        initData();
    }


    /**
     * 群聊不在群里 Team is dismissing or dismissed
     */
    private Boolean isContactAccessible(RecentContact recentContact) {
        // Teams count only when cached locally and still joined; P2P sessions are always accepted.
        if (recentContact.getSessionType() == SessionTypeEnum.Team) {
            Team team = TeamDataCache.getInstance()
                    .getTeamById(recentContact.getContactId());
            return team != null && team.isMyTeam();
        }
        return true;
    }

    private void initData() {

        // The adapter and recentContacts share one list object, so rows added in the query
        // callback appear after notifyDataSetChanged.
        transmitAdapter = new MsgTransmitSelectAdapter(getActivity(),
                recentContacts);
        transmitAdapter.setCheckListener(this);
        recentListView.setAdapter(transmitAdapter);

        avatarAdapter = new ContactSelectAvatarAdapter(getActivity());
        selectGrid.setAdapter(avatarAdapter);
        // Sizes the grid for the empty selection before any row is checked.
        updateGridLayout();
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        handleRecentContacts(code, recents, exception);
                    }

                    public void handleRecentContacts(int code, List<RecentContact> recents, Throwable exception) {
                        // A non-200 code or a null or empty result leaves the list empty without
                        // any message.
                        if (code != 200 || recents == null || recents.size() <= 0) {
                            return;
                        }
                        // The list is sorted with CompUtils.comp before filtering, so row order
                        // follows that comparator.
                        Collections.sort(recents, CompUtils.comp);
                        for (int i = 0; i < recents.size(); i++) {
                            // A contact is kept only when isHelperMember returns 0 and, for teams,
                            // the user is still a member.
                            if (TeamUtils.isHelperMember(recents.get(i).getContactId()) == 0 && isContactAccessible(recents.get(i))) {
                                recentContacts.add(recents.get(i));
                            }
                        }
                        transmitAdapter.setList(recentContacts);
                        transmitAdapter.notifyDataSetChanged();
                    }
                });

        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the contact selector and position 1 does nothing. Later rows
                // toggle their checkbox by a simulated click.
                if (position > 1) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.iv_select_contact);
                    if (checkbox != null) {
                        checkbox.performClick();
                    }
                } else if (position == 0) {
                    // The id list is rebuilt from the avatar strip on each open so the selector
                    // marks the current choice.
                    selectedAccounts.clear();
                    List<IContact> selectedContacts = avatarAdapter.getSelectedContacts();
                    for (IContact selectedContact : selectedContacts) {
                        selectedAccounts.add(selectedContact.getContactId());
                    }
                    ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(selectedAccounts, 100);
                    option.title = "发送到";
                    option.alreadySelectedAccounts = selectedAccounts;
                    // The picked ids come back in onActivityResult under REQUEST_CONTACT_SELECT.
                    NimUIKit.startContactSelect(getActivity(), option, REQUEST_CONTACT_SELECT);
                }

            }
        });
        selectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Tapping an avatar removes it and unchecks the recent row with the same
                    // contact id. Any exception here is caught, and the tap then has no further
                    // effect.
                    if (null != avatarAdapter.getItem(position)) {
                        IContact iContact = avatarAdapter.remove(position);
                        if (iContact != null && recentContacts != null && recentContacts.size() > 0) {
                            for (RecentContact recentContact : recentContacts) {
                                if (recentContact.getContactId().equals(iContact.getContactId())) {
                                    transmitAdapter.cancelItem(iContact);
                                    break;
                                }
                            }
                        }

                        refreshSelectedCount();
                    }
                } catch (Exception e) {
                }
            }
        });
        searchEdit.addTextChangedListener(new ImTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null text restores the full list without filtering.
                if (s == null) {
                    refreshSelectedCount();
                    transmitAdapter.setList(recentContacts);
                    transmitAdapter.notifyDataSetChanged();
                    return;
                }

                // Each change rebuilds filteredRecent from the full list by testing whether the
                // title contains the text, so empty text matches every name. Rows that do not
                // match are deselected in both adapters: narrowing the search drops their
                // selection, and clearing the search does not bring it back.
                filteredRecent.clear();
                for (int i = 0; i < recentContacts.size(); i++) {

                    RecentContact recentContact = recentContacts.get(i);
                    String userName = UserInfoHelper.getUserTitleName(recentContact.getContactId(), recentContact.getSessionType());
                    if (userName.contains(s)) {
                        filteredRecent.add(recentContacts.get(i));
                    } else {
                        transmitAdapter.getSelectRecentContact().remove(recentContact);
                        avatarAdapter.removeContact(new CustomContact(recentContact.getContactId(), 0, null));
                    }
                }
                refreshSelectedCount();
                transmitAdapter.setList(filteredRecent);
                transmitAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * 确定按钮显示当前已选中数
     */
    private String buildConfirmLabel(int count) {

        String conform = getString(R.string.ok);
        // Shows the count minus one, floored at zero. An avatar count of 3 reads "(2)", and counts
        // of 0 or 1 both read "(0)".
        int num = count < 1 ? 0 : count - 1;
        return conform + " (" + num + ")";
    }

    /**
     * 已选中数刷新
     */
    private void refreshSelectedCount() {
        avatarAdapter.notifyDataSetChanged();
        int count = avatarAdapter.getCount();
        // The button is enabled only with more than one avatar item, in step with the minus-one
        // label.
        sendButton.setEnabled(count > 1);
        sendButton.setText(buildConfirmLabel(count));
        updateGridLayout();
    }

    private void updateGridLayout() {
        // Each avatar cell is 46dp square, and the grid is a single row: its width is cell size
        // times item count, with one column per item. At density 2.0 a cell is 92px, so 3 avatars
        // make a grid 276px wide.
        int dp46 = 46;
        int dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp46, getResources().getDisplayMetrics()));

        ViewGroup.LayoutParams lp = selectGrid.getLayoutParams();
        lp.width = dp * avatarAdapter.getCount();
        lp.height = dp;
        selectGrid.setLayoutParams(lp);
        selectGrid.setNumColumns(avatarAdapter.getCount());

        try {
            final int width = lp.width;
            final int height = lp.height;
            // The scroll is posted so it runs after the new layout params take effect, moving the
            // strip to its far right end.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    selectScroll.scrollTo(width, height);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarAdapter.notifyDataSetChanged();

    }

    @Override
    public void checkListener(RecentContact rContact) {
        if (rContact != null && rContact != null) {
            // 2: team, 1: p2p
            int contactType = (rContact.getSessionType() == SessionTypeEnum.Team) ? 2 : 1;
            String nickName = UserInfoHelper.getUserTitleName(
                    rContact.getContactId(), rContact.getSessionType());
            CustomContact customContact = new CustomContact(
                    rContact.getContactId(), contactType, nickName);

            // The adapter's selection set is checked after the toggle. If the contact is present
            // it was just checked and its avatar is added; if absent its avatar is removed.
            if (transmitAdapter.getSelectRecentContact().contains(rContact)) {
                avatarAdapter.addContact(customContact);
            } else {
                avatarAdapter.removeContact(customContact);
            }
            refreshSelectedCount();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_textview:
                ToolUtils.toast("");
                break;
            case R.id.btnSelect:
                // Clears the picker flag so a resumed attachment send uses the avatar selection.
                fromContactPick = false;
                if (MsgUtils.isMsgCanTransmit(message)) {
                    checkShare();
                }
                break;
            default:
                break;
        }
    }

    public void checkShare() {
        // Share messages collect a note through the edit dialog first; others go straight to the
        // selection checks.
        if (FileUtil.isShareMsg(message)) {
            showEditDialog(getActivity());
        } else {
            transmitToSelected();
        }
    }

    /**
     * 显示弹框
     */
    private void transmitToSelected() {
        if (getActivity() == null) {
            return;
        }

        // Reads the current avatar selection. An empty selection shows a toast and more than nine
        // shows an alert, and in both cases nothing is sent.
        final List<IContact> selectedContacts = avatarAdapter.getSelectedContacts();

        if (selectedContacts == null || selectedContacts.size() == 0) {
            ToolUtils.toast("请选择转发联系人");
            return;
        } else if (selectedContacts.size() > 9) {
            EasyAlertDialogHelper.showOneButtonDiolag(getActivity(), "提醒：", "最多选择9个联系人或群组！", "确定", false, null);
            return;
        }

        // Checked after validation, so selection errors still appear when there is no message.
        if (message == null) {
            return;
        }

        String title, label;

        //分享不弹窗，应该直接发送
        if (!FileUtil.isShareMsg(message)) {
            // The title comes from the transmit label combined with attachment details by
            // FileUtil, and the body lists the target names.
            title = FileUtil.getFileAttachmentTitle(getActivity().getString(R.string.label_transmit_to_who), message);
            String name = joinContactNames(selectedContacts);
            label = name;

            EasyAlertDialogHelper.createOkCancelDiolag(
                    getActivity(), title, label, false, new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {
                        }

                        @Override
                        public void doOkAction() {
                            /** 发送给用户 **/
                            sendToContacts(selectedContacts);
                            return;
                        }
                    }).show();

        } else {
            /** 发送给用户 **/
            sendToContacts(selectedContacts);
        }

    }

    @NonNull
    private String joinContactNames(List<IContact> selectedContacts) {
        // Type 2 maps to Team and type 1 to P2P; any other type reuses the previous contact's
        // session type, which is null for the first. Callers pass non-empty lists. The trailing
        // comma is cut off, so names A and B give "A,B".
        SessionTypeEnum sessionTypeEnum = null;
        StringBuilder labelBuilder = new StringBuilder();
        for (IContact contact : selectedContacts) {
            if (contact.getContactType() == 2) {

                sessionTypeEnum = SessionTypeEnum.Team;
            } else if (contact.getContactType() == 1) {

                sessionTypeEnum = SessionTypeEnum.P2P;
            }

            String name = UserInfoHelper.getUserTitleName(contact.getContactId(), sessionTypeEnum);
            labelBuilder.append(name).append(",");
        }

        String label = labelBuilder.toString().substring(0, labelBuilder.length() - 1);

        return label;
    }

    /**
     * 发送给用户
     */
    private void sendToContacts(List<IContact> selectedContacts) {
        // Each target gets its own copy from MsgUtils.createNewMessage. Team targets listed in
        // BanUtils.banList are skipped with a toast; P2P targets are never checked.
        IMMessage target = null;
        IMMessage resend = null;
        SessionTypeEnum targetType;
        boolean sent = false;
        for (IContact selected : selectedContacts) {
            targetType = selected.getContactType() == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
            target = MsgUtils.createNewMessage(message, selected.getContactId(), targetType);

            if (selected.getContactType() != 1) {
                /** 禁言转发 **/
                if (BanUtils.banList.contains(selected.getContactId())) {
                    ToolUtils.toast(selected.getDisplayName() + "禁言中，请解禁后再试");
                    continue;
                }
            }


            if (target != null) {
                //show in current session
                if (target.getSessionType() == message.getSessionType()
                        && target.getSessionId().equals(message.getSessionId())) {
                    // A copy going to the original's own session is remembered and posted on
                    // EventBus after the loop. When several qualify, only the last is posted.
                    resend = target;
                }
                NIMClient.getService(MsgService.class).sendMessage(target, true);
                MsgUtils.sendShareMsg(target);
                sent = true;
            }
        }

        if (resend != null) {
            EventBus.getDefault().post(resend, "com.zalnolix.activity.transmit.dialog");
        }

        // When every target was skipped, progress is hidden and the screen stays open for another
        // choice.
        if (!sent) {
            progressDismiss();
            return;
        }

        // The share toast checks the last created copy, which may belong to a skipped target.
        if (FileUtil.isShareMsg(target)) {
            ToolUtils.toast("分享成功");
        }
        // An empty payload on this tag signals that the transmit finished, then the hosting
        // activity closes.
        EventBus.getDefault().post("", "com.zalnolix.activity.transmit");
        getActivity().finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }
        if (requestCode == REQUEST_CONTACT_SELECT) {
            // no result data when the selection was cancelled
            if (data == null) {
                return;
            }
            // The selector returns account ids under RESULT_DATA; a missing or empty list is
            // ignored.
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                //add to transmit contact list
                selectedContacts.clear();
                String label;
                for (String name : selected) {
                    // Every picked id is treated as a P2P contact of type 1 and titled as a user.
                    label = UserInfoHelper.getUserTitleName(name, SessionTypeEnum.P2P);
                    selectedContacts.add(new CustomContact(name,
                            1, label));
                }

                // Marks the picked list as the target, so the attachment observer resumes with it.
                fromContactPick = true;
                if (MsgUtils.isMsgCanTransmit(message)) {
                    // Share messages open the edit dialog bound to this list; others ask for
                    // confirmation first.
                    if (!FileUtil.isShareMsg(message)) {
                        confirmSendTo(selectedContacts);
                    } else {
                        showEditDialog(getActivity(), selectedContacts);
                    }
                }
            }
        }
    }

    private void confirmSendTo(final List<IContact> selectedContacts) {
        String title = FileUtil.getFileAttachmentTitle(getActivity().getString(R.string.label_transmit_to_who), message);
        String label = joinContactNames(selectedContacts);

        EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), title, label, false,
                new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doCancelAction() {
                        // Cancelling here closes the whole screen, unlike the cancel in
                        // transmitToSelected, which keeps it open.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void doOkAction() {
                        /** 发送给用户 **/
                        sendToContacts(selectedContacts);
                    }
                }).show();

    }

    private void unregisterMsgObserver() {
        // Passing false removes this observer's registration with the SDK.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, false);
    }


    /*----------------------- edit dialog ----------------------*/

    private ShareEditDialog editDialog;

    /**
     * Opens the share edit dialog for the avatar selection. The attachment must be a
     * UrlParseAttachment, because it is cast for the dialog's content and title. Confirm stores
     * the typed text in the message's local extension under "share", creating the map when it is
     * absent, then runs transmitToSelected. Cancel only dismisses.
     */
    public void showEditDialog(final Context context) {
        editDialog = new ShareEditDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editDialog != null) {
                    String edit = editDialog.getEditMessage();
                    Map<String, Object> map = message.getLocalExtension();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("share", edit);
                    message.setLocalExtension(map);
                    transmitToSelected();

                    if (editDialog.isShowing()) {
                        editDialog.dismiss();
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }
            }
        }, (UrlParseAttachment) message.getAttachment());
        final UrlParseAttachment info = (UrlParseAttachment) message.getAttachment();
        editDialog.updateView(info);
        editDialog.setTitle(info.title);

        // show input keyboard
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The soft keyboard is requested once the dialog is showing, so the edit field has
                // a window to attach to.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editDialog.getEdit(), InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editDialog.show();
    }

    /**
     * Same dialog for the contact-picker path, but confirm sends straight to the given list and
     * skips the nine-target limit check in transmitToSelected.
     */
    public void showEditDialog(final Context context, final List<IContact> selectedContacts) {

        editDialog = new ShareEditDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editDialog != null) {
                    String edit = editDialog.getEditMessage();
                    // Here the edited text goes into the local extension under "share", then the
                    // message is sent.
                    Map<String, Object> map = message.getLocalExtension();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("share", edit);
                    message.setLocalExtension(map);
                    /** 发送给用户 **/
                    sendToContacts(selectedContacts);

                    if (editDialog.isShowing()) {
                        editDialog.dismiss();
                    }
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }
            }
        }, (UrlParseAttachment) message.getAttachment());
        final UrlParseAttachment info = (UrlParseAttachment) message.getAttachment();
        editDialog.updateView(info);
        editDialog.setTitle(info.title);

        // show input keyboard
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editDialog.getEdit(), InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editDialog.show();
    }
}
