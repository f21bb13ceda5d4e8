/*
 * Builds the settings screen as a ListView of SettingTemplate rows with a logout button in the
 * footer, and sends row taps and switch changes to their actions. The rows are rebuilt from
 * preferences and the no-disturb text on every resume, and the adapter is refreshed over the same
 * list object. The no-disturb row opens NoDisturbActivity for a result, which updates the stored
 * StatusBarNotificationConfig, the row text and the NIM SDK. The check-version row goes through a
 * CheckVersionPresenter, whose callbacks show an update dialog or a toast. Logout clears local
 * caches, preferences and database data, logs out of the SDK, opens login and posts an exit event.
 */
package com.zalnolix.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.config.preference.UserPreferences;
import com.zalnolix.im.contact.activity.UserProfileSettingActivity;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.main.activity.AboutActivity;
import com.zalnolix.im.main.activity.CustomNotificationActivity;
import com.zalnolix.im.main.activity.NoDisturbActivity;
import com.zalnolix.im.main.adapter.SettingsAdapter;
import com.zalnolix.im.main.iview.CheckVersionView;
import com.zalnolix.im.main.presenter.CheckVersionPresenter;
import com.zalnolix.im.main.setting.SettingTemplate;
import com.zalnolix.im.protocol.VersionProtocol;
import com.zalnolix.im.util.CheckDoubleUtils;
import com.zalnolix.im.util.DownloadNewVersion;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 系统设置页面
 * <p/>
 */
public class CustomSettingsFragment extends BaseFragment implements SettingsAdapter.SwitchChangeListener, CheckVersionView {
    /**
     * Built by setupAdapter over settingItems; onResume and applyNoDisturbResult call
     * notifyDataSetChanged on it, so it must exist before either of them runs.
     */
    ListView listView;
    SettingsAdapter adapter;
    private View rootView;
    private Button logoutButton;
    /**
     * Detail text of the no-disturb row: either "begin到end" from the stored config or the
     * setting_close string. initDownTimeText and applyNoDisturbResult set it, and loadSettingItems
     * reads it on every rebuild.
     */
    private String downTimeText;
    /**
     * Kept so that applyNoDisturbResult can change this row's detail in place without rebuilding
     * the list.
     */
    private SettingTemplate noDisturbItem;
    /**
     * Row ids, set when loadSettingItems builds the rows and matched in onListItemClick and
     * onSwitchChange.
     */
    private final static int TYPE_PROFILE = 1;
    private final static int TYPE_NOTIFICATION = 2;
    private final static int TYPE_NO_DISTURB = 3;
    private final static int TYPE_CLEAR_HISTORY = 4;
    private final static int TYPE_CUSTOM_NOTIFICATION = 5;
    private final static int TYPE_ABOUT = 6;
    private final static int TYPE_CHECK_VERSION = 7;


    /**
     * The adapter holds this same list. loadSettingItems clears and refills it in place, so a
     * notifyDataSetChanged is enough for the adapter to show the new rows.
     */
    private final List<SettingTemplate> settingItems = new ArrayList<>();

    private CheckVersionPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_activity, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initView, because loadSettingItems reads downTimeText when it builds the
        // no-disturb row.
        initDownTimeText();
        initView();
        presenter = new CheckVersionPresenter();
        presenter.attach(this);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attach in onActivityCreated.
        presenter.dettach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the rows makes the notification switch and the no-disturb text match the
        // current preferences after the user returns from another screen.
        loadSettingItems();

        // On API level 10 or lower a fresh adapter is built and set on the list. On newer levels
        // the existing adapter is only notified of the refilled list.
        if (Build.VERSION.SDK_INT <= 10) {
            adapter = null;
            setupAdapter();
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initDownTimeText() {
        // 勿扰模式初始化
        if (UserPreferences.getStatusConfig() != null && UserPreferences.getStatusConfig().downTimeToggle) {
            downTimeText = String.format("%s到%s", UserPreferences.getStatusConfig().downTimeBegin, UserPreferences.getStatusConfig().downTimeEnd);
        } else {
            downTimeText = getString(R.string.setting_close);
        }
    }


    private void initView() {
        loadSettingItems();
        listView = (ListView) rootView.findViewById(R.id.settings_listview);
        View footerView = null;
        // The footer with the logout button is added only while the fragment is attached, and it
        // is added before setupAdapter sets the adapter.
        if (getActivity() != null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.settings_logout_footer, null);
            // 设置按钮
            listView.addFooterView(footerView);
        }
        setupAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added, so a list position is also the index into settingItems.
                // Position 0 is the leading line row and is ignored.
                if (position != 0) {
                    SettingTemplate item = settingItems.get(position);
                    onListItemClick(item);
                }
            }
        });
        logoutButton = (Button) footerView.findViewById(R.id.settings_button_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), "提示：", getString(R.string.logout_content), true, new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {
                            // Cancelling sets the logout button's text colour back to the
                            // color_ff3c30 resource.
                            logoutButton.setTextColor(getResources().getColor(R.color.color_ff3c30));
                        }

                        @Override
                        public void doOkAction() {
                            // 注销
                            logout2();
                        }
                    }).show();
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new SettingsAdapter(getActivity(), this, settingItems);
        listView.setAdapter(adapter);
    }


    private void loadSettingItems() {
        // Rows go in this order: line, notification switch, separator, clear history, no disturb,
        // separator, check version, line, about. The click handler depends on this order through
        // settingItems.get(position).
        settingItems.clear();
        // 分割线
        settingItems.add(SettingTemplate.addLine());
        // 消息提醒
        settingItems.add(new SettingTemplate(TYPE_NOTIFICATION, getString(R.string.msg_notice), 2, UserPreferences.getNotificationToggle()));
        settingItems.add(SettingTemplate.makeSeperator());
        // 勿扰模式
        noDisturbItem = new SettingTemplate(TYPE_NO_DISTURB, getString(R.string.no_disturb), downTimeText, false);
        // 清空聊天记录
        settingItems.add(new SettingTemplate(TYPE_CLEAR_HISTORY, getString(R.string.about_clear_msg_history)));
        settingItems.add(noDisturbItem);
        settingItems.add(SettingTemplate.makeSeperator());
        // 检查版本更新
        settingItems.add(new SettingTemplate(TYPE_CHECK_VERSION, getString(R.string.check_version)));
        // 分割线
        settingItems.add(SettingTemplate.addLine());
        settingItems.add(new SettingTemplate(TYPE_ABOUT, getString(R.string.setting_about), false));


    }

    /**
     * ********************** 点击事件 **********************
     */

    private void onListItemClick(SettingTemplate item) {
        if (item != null) {
            // Rows are told apart by the id given when they were built; an id with no case does
            // nothing.
            switch (item.getId()) {
                case TYPE_PROFILE: // 个人信息设置
                    UserProfileSettingActivity.start(getActivity(), DemoCache.getAccount());
                    break;
                case TYPE_NO_DISTURB: // 勿扰模式设置
                    openNoDisturb();
                    break;
                case TYPE_CLEAR_HISTORY: // 清空聊天记录 带对话框
                    if (getActivity() != null) {
                        EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), getString(R.string.label_tishi), getString(R.string.label_clear_all_message_dialog_content), false, new EasyAlertDialogHelper.OnDialogActionListener() {

                            @Override
                            public void doCancelAction() {

                            }

                            @Override
                            public void doOkAction() {
                                // The SDK's whole message database is cleared only after the user
                                // confirms, and then a success toast is shown.
                                NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                                Toast.makeText(getActivity(), R.string.clear_msg_history_success, Toast.LENGTH_SHORT).show();

                            }
                        }).show();
                    }
                    break;
                case TYPE_CUSTOM_NOTIFICATION:
                    CustomNotificationActivity.start(getActivity());
                    break;
                case TYPE_ABOUT:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    break;
                case TYPE_CHECK_VERSION:
                    // When isFastDoubleClick reports a rapid repeat, the tap is dropped, so only
                    // one version request starts.
                    if (CheckDoubleUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The result comes back in checkSuccess or checkFailure.
                    presenter.checkVersion(getActivity());
                    break;
            }
        }

    }


    /**
     * 注销函数
     */
    private void logout2() {
        // The steps run in this order: mark the app as logging out, clear the NIM cache and
        // preferences, store an empty TGT, clear the ST, clear database data, then log out of the
        // SDK, all before any screen changes.
        UchatApplication.isLogout = true;
        ToolUtils.clearNimCache();
        PreUtils.clear();
        DataConstant.saveLocalTGT(NimUIKit.getContext(), "");
        DataConstant.clearST();
        DbManagerHelper.clearDbData();
        NIMClient.getService(AuthService.class).logout();

        // Login is started before the exit event is posted and before this activity is finished.
        LoginActivity.start(getActivity());
        // Subscribers registered for the tag "com.zalnolix.activity.exit" receive this and close
        // themselves.
        EventBus.getDefault().post("all", "com.zalnolix.activity.exit");
        getActivity().finish();

    }


    @Override
    public void onSwitchChange(SettingTemplate item, boolean checkState) {
        // Only the notification switch is handled. The preference is saved before the SDK toggle,
        // and an exception from either one is printed, not thrown back to the adapter.
        switch (item.getId()) {
            case TYPE_NOTIFICATION:// 消息提醒的设置
                try {
                    LogUtils.d("消息提醒" + checkState);
                    saveNotificationToggle(checkState);
                    NIMClient.toggleNotification(checkState);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
        }
    }

    private void saveNotificationToggle(final boolean on) {
        UserPreferences.setNotificationToggle(on);
    }

    private void openNoDisturb() {
        // Request code 0x10 must match the case in onActivityResult. The current config and detail
        // text are passed so the screen can show the present state.
        NoDisturbActivity.startActivityForResult(getActivity(), UserPreferences.getStatusConfig(), downTimeText, 0x10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Changes are applied only for a RESULT_OK return with request 0x10; any other return only
        // reaches the superclass call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0x10:
                    LogUtils.d(CustomSettingsFragment.class.getSimpleName() + data);
                    applyNoDisturbResult(data);
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyNoDisturbResult(Intent data) {
        // Expected extras are EXTRA_ISCHECKED and, when it is true, EXTRA_START_TIME and
        // EXTRA_END_TIME.
        boolean flag = data.getBooleanExtra("EXTRA_ISCHECKED", false);
        // Text for the off case; it is replaced below when the flag is on.
        downTimeText = getString(R.string.setting_close);
        // The stored config is updated, so only the downtime fields set here change. A fresh
        // StatusBarNotificationConfig is used only when none is stored.
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (config == null) {
            config = new StatusBarNotificationConfig();
        }

        // Example: with flag true and times "23:00" and "06:00", both times are stored and the row
        // reads "23:00到06:00". With flag false both times become null and the row shows the close
        // text.
        if (flag) {
            config.downTimeBegin = data.getStringExtra("EXTRA_START_TIME");
            config.downTimeEnd = data.getStringExtra("EXTRA_END_TIME");
            downTimeText = String.format("%s到%s", config.downTimeBegin, config.downTimeEnd);
        } else {
            config.downTimeBegin = null;
            config.downTimeEnd = null;
        }
        // noDisturbItem is the object currently in settingItems, so setting its detail and
        // notifying updates the visible row.
        noDisturbItem.setDetail(downTimeText);
        adapter.notifyDataSetChanged();

        // save and apply
        UserPreferences.setDownTimeToggle(flag);
        // The flag is written into config before config is saved and handed to the SDK, so both
        // get the same toggle as the separate preference.
        config.downTimeToggle = flag;

        UserPreferences.setStatusConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config);
    }


    @Override
    public void checkSuccess(VersionProtocol result) {
        // Results that arrive after detach, or with no body, are ignored; a body without data
        // shows nothing.
        if (getActivity() == null || result == null) {
            return;
        }
        LogUtils.d(result.toString());
        if (result.data != null) {
            // A null or empty description is replaced by a default text before the dialog is
            // shown.
            if (result.data.version_desc == null || result.data.version_desc.equals("")) {
                result.data.version_desc = "增加新功能";
            }
            DownloadNewVersion downloadNewVersion = new DownloadNewVersion(getActivity());
            downloadNewVersion.showCheckDialog(result.data.version_desc, result.data.must_update, result.data.version_name, result.data.download_link, null);
        }
    }

    @Override
    public void checkFailure(String msg) {
        // The failure message is shown as a toast only while the fragment is attached.
        if (getActivity() != null) {
            ToolUtils.toast(msg);
        }
    }
}
