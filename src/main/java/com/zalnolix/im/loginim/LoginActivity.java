/*
 * Runs the phone-and-password login screen and chains its network steps through LoginPresenter,
 * which reports back through the LoginView callbacks below. A manual login runs validate, login,
 * loginSuccess (which stores the ticket and the account row), getSt, stSuccess, remoteLogin,
 * getIMToken, getIMTokenSuccess and loginIM, and ends in loginIMSuccess, which caches the session
 * and opens MainActivity. A launch intent carrying both "tgt" and "tele" skips the form and joins
 * this chain at the ST step or at the IM-token step. Shared preference keys such as "basic_tgt",
 * "basic_st" and "tele" carry state between steps and between launches. The progress dialog shown
 * at the start is dismissed in each failure callback.
 */
package com.zalnolix.im.loginim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.testin.agent.TestinAgent;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.PrepareDataHelper;
import com.zalnolix.im.protocol.LoginResultProtocol;
import com.zalnolix.im.protocol.Token;
import com.zalnolix.im.protocol.UserInfoResultProtocol;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.adapter.CommonAdapter;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.common.ui.dialog.DialogMaker;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.config.preference.UserPreferences;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.db.DbService;
import com.zalnolix.im.entity.Account;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.DownloadNewVersion;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.UpdateCallBack;
import com.zalnolix.im.view.ZalnolixTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class LoginActivity extends TActionActivity implements LoginView {

    /**
     * Intent extra key for the kicked-out flag, which only onParseIntent reads, during onCreate.
     */
    private static final String KICK_OUT = "KICK_OUT";

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * Does nothing but log when context is null. CLEAR_TOP with SINGLE_TOP reuses a LoginActivity
     * already in the task and closes the activities above it, so a second login screen is not
     * stacked.
     */
    public static void start(Context context, boolean kickOut) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(KICK_OUT, kickOut);
            context.startActivity(intent);
        } else {
            TLog.log("context为null");
        }
    }

    /**
     * Cleared by update and by loginIMSuccess. loginIMSuccess sends it to MainActivity as
     * "isneedcheck", so that extra is always false on that path.
     */
    private boolean isNeedCheckMain = true;

    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        findViewId();
        // The presenter must exist before the handover below, which calls it right away.
        loginPresenter = new LoginPresenter(this);
        //接收从utouu登录过来的数据
        if (getIntent() != null) {
            String tgt = getIntent().getStringExtra("tgt");
            String tele = getIntent().getStringExtra("tele");
            // Both extras must be present. A launch with only one of them falls through to the
            // normal form.
            if (tgt != null && tele != null) {
                loginFromZalnolix(tgt, tele);
            }
        }
        // Order matters: initData runs after the handover, so a stored account with flag "1"
        // only prefills mobile when loginFromZalnolix left it empty.
        onParseIntent();
        setListener();
        // Balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Runs after setListener, so a prefilled number goes through the text watcher, which shows
        // the clear icon and enables the login button.
        initData();
    }

    /**
     * Handles a handover login. It saves the ticket, then compares the incoming number with the
     * number of the last successful login and picks one of three ways: re-login through a fresh
     * ST, request an IM token with the stored ST, or go straight to the main screen.
     */
    private void loginFromZalnolix(final String tgt, final String tele) {
        TLog.log("从utouu登录----执行loginactivity中登录");
        try {
            if (tgt != null) {
                PreferenceUtils.setPrefString(this, "basic_tgt", tgt);
            }
            // "tele" is written by loginIMSuccess, so it holds the number used in the last
            // completed login. The cached telephone is used only if this returns null.
            String nowTele = PreferenceUtils.getPrefString(this, "tele", "");
            if (nowTele == null) {
                TLog.log("当前登录tele空");
                nowTele = DemoCache.getTelephone();
            }
            TLog.log(tele + "---" + nowTele);
            // Example: stored "A", incoming "B", client LOGINED. The client logs out and an ST is
            // requested from the ticket, and stSuccess carries on to getIMToken.
            if (nowTele != null && !nowTele.equals(tele) && NIMClient.getStatus() == StatusCode.LOGINED) {
                ToolUtils.logout();
                if (tgt != null) {
                    loadingProgressShow();
                    mobile.setText(tele);
                    showKeyboard(false);
                    loginPresenter.getSt(this, tgt);
                    // Returning here makes the ST request the only login started on this path.
                    return;
                }
            }
            if (tele != null) {
                // Not logged in: the ST saved earlier by remoteLogin under "basic_st" (empty
                // string if none) is used to ask for an IM token directly, with no new ST request.
                if (NIMClient.getStatus() != StatusCode.LOGINED) {
                    TLog.log("执行从utouu登录*****tele******" + tele);
                    mobile.setText(tele);
                    loadingProgressShow();
                    showKeyboard(false);
                    String st = PreferenceUtils.getPrefString(LoginActivity.this, "basic_st", "");
                    loginPresenter.getIMToken(this, st, "andriod", "1.6.0.4457");
                } else {
                    // Logged in and the number matches, or no stored number was found, so the
                    // session is reused.
                    MainActivity.start(this);
                    finish();
                }
            } else {
                TLog.log("账号信息不全");
            }
        } catch (Exception e) {
            e.printStackTrace();
            TLog.log("异常" + e.toString());
            // Any exception is printed, logged and uploaded to the crash agent, and the screen
            // stays as it is.
            TestinAgent.uploadException(this, "", e);
        }
    }

    private AutoCompleteTextView mobile;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView telephoneConfig;
    private TextView retrievePassword;

    @Override
    protected void findViewId() {
        super.findViewId();
        // This divider is shown and hidden together with the saved-number list.
        secondLineView = findViewById(R.id.temp_second_line);
        mobile = (AutoCompleteTextView) findViewById(R.id.mobile);
        passwordEditText = (EditText) findViewById(R.id.pass);
        loginButton = (Button) findViewById(R.id.login);
        // Starts with the unpressed background. The text watcher in setListener swaps it once the
        // number field has text.
        loginButton.setBackgroundResource(R.drawable.button_unpressed);
        //注册
        telephoneConfig = (TextView) findViewById(R.id.telephone_config);
        //忘记密码
        retrievePassword = (TextView) findViewById(R.id.retrieve_password);
        //显示密码
        showPassword = (TextView) findViewById(R.id.login_show_passowrd);
        //清除账号
        closeTele = (TextView) findViewById(R.id.login_close_tele);
        // The clear icon stays hidden until the number field has both text and focus.
        closeTele.setVisibility(View.GONE);
        //下拉账号列表
        dropDownTele = (TextView) findViewById(R.id.login_dropdown);
        //账号列表布局
        teleListview = (ListView) findViewById(R.id.teleListview);
        //用户的头像
        userHeadImg = (ImageView) findViewById(R.id.user_header_imageview);
    }

    private TextView showPassword;
    private TextView dropDownTele;
    private boolean isShowTeleList;
    private TextView closeTele;
    private ListView teleListview;
    private TeleAdapter teleAdapter;
    private View secondLineView;
    private ArrayList<String> teleList = new ArrayList<>();
    private List<Account> accountList;
    private ImageView userHeadImg;
    /**
     * The default head image serves as placeholder, failure image and empty-URI image. Loaded
     * avatars are cached in memory and on disk and fade in over 10 ms.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_head_img).showImageOnFail(R.drawable.default_head_img)
            .imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.default_head_img)
            .cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(10))
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * Fills the dropdown from saved accounts and skips null entries. The account with flag "1"
     * prefills an empty mobile and the avatar; if several have that flag, the last one wins. The adapter is
     * set even when the list is empty.
     */
    private void initData() {
        // queryAll may return null or an empty list. Both skip the loop, and the dropdown button
        // then finds teleList empty.
        accountList = DbService.getInstance(LoginActivity.this).queryAll();
        boolean prefill = mobile.getText().length() == 0;
        if (accountList != null && accountList.size() > 0) {
            for (Account account : accountList) {
                if (account != null) {
                    teleList.add(account.getUsername());
                    if (account.getFlag() != null && account.getFlag().equals("1") && prefill) {
                        TLog.log(account.getHeadimg());
                        mobile.setText(account.getUsername());
                        mobile.setSelection(account.getUsername().length());
                        ImageLoader.getInstance().displayImage(account.getHeadimg(), userHeadImg, displayImageOptions);
                    }
                }
            }
        }
        // The adapter is built on teleList, the same list the dropdown button checks before it
        // opens.
        teleAdapter = new TeleAdapter(LoginActivity.this, teleList);
        teleListview.setAdapter(teleAdapter);
    }

    /**
     * 初始化选择存储的账号适配器
     */
    class TeleAdapter extends CommonAdapter<String> {

        public TeleAdapter(Context context, List<String> mDatas) {
            super(context, mDatas);
        }

        /**
         * Recycles convertView and its tagged Holder, so only new rows are inflated, with
         * mInflater inherited from CommonAdapter.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.layout_item_tele_adapter, null);
                holder.teleText = (TextView) convertView.findViewById(R.id.tele_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String tele = (String) getItem(position);
            if (tele != null) {
                holder.teleText.setText(tele);
            }
            return convertView;
        }

        private class Holder {
            private TextView teleText;
        }
    }

    /**
     * True while the password shows as plain text. It starts false, which matches the masked
     * field.
     */
    private boolean isHindden;

    private void setListener() {
        teleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempTele = (String) parent.getAdapter().getItem(position);
                if (tempTele != null) {
                    mobile.setText(tempTele);
                    mobile.setSelection(tempTele.length());
                    // The list had to be visible to be clicked, so this flips the flag back to
                    // false in step with hiding it.
                    isShowTeleList = !isShowTeleList;
                    secondLineView.setVisibility(View.GONE);
                    teleListview.setVisibility(View.GONE);
                    dropDownTele.setText(R.string.iconfontnew_unfold);
                    // accountList is non-null here, because the list only opens when teleList,
                    // filled from accountList, is non-empty. Each account with a matching username
                    // starts an avatar load, and the last match is the one left showing.
                    for (Account account : accountList) {
                        if (account.getUsername().equals(tempTele)) {
                            TLog.log("加载的头像的网址" + account.getHeadimg());
                            ImageLoader.getInstance().displayImage(account.getHeadimg(), userHeadImg, displayImageOptions);
                        }
                    }
                }
            }
        });
        dropDownTele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only when saved numbers exist. Otherwise it shows a toast and
                // the flag is left unchanged.
                if (teleList != null && teleList.size() != 0) {
                    if (!isShowTeleList) {
                        teleListview.setVisibility(View.VISIBLE);
                        dropDownTele.setText(R.string.iconfontnew_fold);
                        secondLineView.setVisibility(View.VISIBLE);
                    } else {
                        teleListview.setVisibility(View.GONE);
                        dropDownTele.setText(R.string.iconfontnew_unfold);
                        secondLineView.setVisibility(View.GONE);
                    }
                    isShowTeleList = !isShowTeleList;
                } else {
                    ToastUtils.showShortToast(LoginActivity.this, R.string.no_telephone);
                }
            }
        });
        closeTele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile.setText("");
            }
        });
        // Only recolors the icon while it is pressed. Returning false lets the click listener
        // still clear the field.
        closeTele.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeTele.setTextColor(getResources().getColor(R.color.color_grey_999999));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    closeTele.setTextColor(getResources().getColor(R.color.gray_cccccc));
                }
                return false;
            }
        });
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False means the password is masked now, so this branch switches it to plain text
                // and highlights the icon.
                if (!isHindden) {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPassword.setText(R.string.iconfontnew_attention_fill);
                    showPassword.setTextColor(getResources().getColor(R.color.textcolor_fd4876));
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPassword.setText(R.string.iconfontnew_attention);
                    showPassword.setTextColor(getResources().getColor(R.color.gray_cccccc));
                }
                isHindden = !isHindden;
                passwordEditText.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = passwordEditText.getText();
                // Switching the transformation method is followed by moving the caret to the end
                // of the password.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        retrievePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
                startActivity(intent);
            }
        });
        telephoneConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        // Suggestions may appear after one typed character.
        mobile.setThreshold(1);//设置自动关联成功的阈值
        mobile.addTextChangedListener(new ZalnolixTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Checks only for non-empty text, and the number format is checked later in
                // validate. Example: deleting the last digit disables the button and hides the
                // clear icon, and typing any character enables it again.
                if (s.length() > 0) {
                    loginButton.setBackgroundResource(R.drawable.button_red_background);
                    closeTele.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.button_unpressed);
                    closeTele.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
            }
        });
        mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon needs both focus and text, so focus moving to the password hides
                // it.
                if (hasFocus && mobile.getText().toString().length() > 0) {
                    closeTele.setVisibility(View.VISIBLE);
                } else {
                    closeTele.setVisibility(View.GONE);
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    closeTele.setVisibility(View.GONE);
                }
            }
        });
        // Picking a suggestion looks up the stored account and copies its password into the field.
        // Rows inserted by this activity always carry an empty password, so for those the field
        // ends up empty.
        mobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String username = ((TextView) view).getText().toString();
                Account account = DbService.getInstance(LoginActivity.this).query(username);
                String password = account.getPassword();
                passwordEditText.setText(password);
                passwordEditText.requestFocus(View.FOCUS_BACKWARD);
            }
        });
        mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // One editor action moves focus to the password field. Returning true consumes
                // every action, including this one.
                if (actionId == 5) {
                    passwordEditText.requestFocus(View.FOCUS_BACKWARD);
                }
                return true;
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This action only hides the keyboard. It does not submit the form.
                if (actionId == 6) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                return true;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login goes on only when loadingProgress exists, and doLogin runs validate a
                // second time before it calls the presenter.
                if (validate()) {
                    if (loadingProgress != null) {
                        if (!loadingProgress.isShowing()) {
                            loadingProgress.show();
                        }
                        doLogin();
                    }
                }
            }
        });
    }

    /**
     * Read back by canAutoLogin, which needs both values to be non-empty.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Checks run in order: empty number, empty password, then a number rejected by
     * CheckUtils.checkMobile. The first failure posts a toast through handler message 1 and
     * returns false, and later checks are skipped. Example: a filled password with an empty number
     * shows only the number prompt.
     */
    private boolean validate() {
        String mobileNum = mobile.getText().toString().trim();
        boolean valid = false;
        if (mobileNum.equals("")) {
            handler.obtainMessage(1, "请填写手机号！").sendToTarget();
        } else if (passwordEditText.getText().toString().trim().equals("")) {
            handler.obtainMessage(1, "请填写密码！").sendToTarget();
        } else if (!CheckUtils.checkMobile(mobileNum)) {
            handler.obtainMessage(1, "请填写正确的手机号！").sendToTarget();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Bound to the thread that builds the activity. Message 1 shows msg.obj as a toast, 111
     * dismisses the progress dialog, and any other message is ignored.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(LoginActivity.this, String.valueOf(msg.obj),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    loadingProgressDismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 300 ms a one-shot Timer toggles the soft keyboard, so its result depends on
        // whether the keyboard is up at that moment.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mobile.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void update(final Token result) {
        loadingProgressDismiss();
        isNeedCheckMain = false;
        DownloadNewVersion downloadNewVersion = new DownloadNewVersion(this);
        boolean force = false;
        // The upgrade is forced only when content is present and upgrade_force is exactly "true".
        if (result.upgrade_content != null) {
            if ("true".equals(result.upgrade_force)) {
                force = true;
            }
        }
        // Content, version and URL must all be non-null for the dialog to appear.
        if (result.upgrade_content != null && result.version != null && result.url != null) {
            downloadNewVersion.showCheckDialog(result.upgrade_content, force, result.version, result.url, new UpdateCallBack() {
                        @Override
                        public void update(String content) {

                        }

                        @Override
                        public void stopUpdate(String content) {
                            // Stopping the upgrade resumes the IM login with the account id in
                            // lower case. A missing id or token shows a failure toast instead.
                            if (result.accid != null && result.token != null) {
                                loginPresenter.loginIM(LoginActivity.this, result.accid.toLowerCase(), result.token);
                            } else {
                                ToastUtils.showShortToast(LoginActivity.this, "登录失败");
                            }

                        }
                    }
            );
        } else {
            TLog.log("版本升级信息不完整");
        }
    }

    @Override
    public void stopUpdate() {
        loadingProgressDismiss();
    }

    @Override
    public void onfailture(String message) {
        loadingProgressDismiss();
    }

    //获取IMTOKEN 成功
    @Override
    public void getIMTokenSuccess(String accid, String token) {
        if (loginPresenter != null)
            loginPresenter.loginIM(this, accid, token);
    }

    //获取IMTOKEN 失败
    @Override
    public void getIMTokenFailture(String message) {
        loadingProgressDismiss();
        ToastUtils.showShortToast(this, message);
    }

    public void doLogin() {
        if (validate()) {
            // "DEFAULT" is sent as both device token and device udid, along with the fixed version
            // string and device type "12".
            String token = "DEFAULT";
            String deviceToken = token;
            String version = "1.6.0.4457";
            String deviceUdid = token;
            String deviceType = "12";
            // The password is sent as typed, while the account number is trimmed.
            String password = passwordEditText.getText().toString();
            String account = mobile.getText().toString().trim();
            loginPresenter.login(this, account, password, deviceType, deviceUdid, version, deviceToken);
        }
    }

    //登录IM成功
    @Override
    public void loginIMSuccess(LoginInfo param, String account, String token) {
        // Closes the DialogMaker progress dialog here, not loadingProgress.
        DialogMaker.dismissProgressDialog();
        // Saves the number with an empty password, so it shows in the dropdown next time while the
        // password is never stored.
        Account mAccount = new Account();
        mAccount.setUsername(mobile.getText().toString());
        mAccount.setPassword("");
        DbService.getInstance(LoginActivity.this).insert(mAccount);
        DemoCache.setAccount(account);
        // The cached telephone keeps the untrimmed text, while the "tele" preference below stores
        // it trimmed. The handover path compares against that preference.
        DemoCache.setTelephone(mobile.getText().toString());
        saveLoginInfo(account, token);
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        // 初始化状态栏通知配置
        if (UserPreferences.getStatusConfig() != null) {
            NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
        }
        // 构建缓存
        PrepareDataHelper.prepare();
        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("tele", mobile.getText().toString());
        PreferenceUtils.setPrefString(LoginActivity.this, "tele", mobile.getText().toString().trim());
        isNeedCheckMain = false;
        intent.putExtra("isneedcheck", isNeedCheckMain);
        // 进入主界面
        MainActivity.start(this, intent);
        // Finishing the activity keeps the login screen off the back stack under MainActivity.
        finish();
    }

    //登录IM 失败
    @Override
    public void loginIMFauilture(int code) {
        TLog.log("loginim---------------失败" + code);
        loadingProgressDismiss();
        // Codes 302 and 404 show the generic failure string. Any other code is shown as a number
        // in the toast.
        if (code == 302 || code == 404) {
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(LoginActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void stFailure(String message) {
        loadingProgressDismiss();
        ToastUtils.showShortToast(this, message);
    }

    //获取ST 成功
    @Override
    public void stSuccess(String resultST) {
        // Passing null for tgt leaves "basic_tgt" as loginSuccess or the handover saved it.
        remoteLogin(null, resultST);
    }

    /**
     * Saves whichever of ticket and ST is non-null, then asks for an IM token. A null ST is not
     * stored but is still passed on.
     */
    public void remoteLogin(final String tgt, final String st) {
        if (tgt != null) {
            PreferenceUtils.setPrefString(this, "basic_tgt", tgt);
        }
        if (st != null) {
            PreferenceUtils.setPrefString(this, "basic_st", st);
        }
        loginPresenter.getIMToken(this, st, "andriod", "1.6.0.4457");
    }

    @Override
    public void loginFailure(String message) {
        loadingProgressDismiss();
        ToastUtils.showShortToast(this, message);
    }

    //登录 成功
    @Override
    public void loginSuccess(final String account, String password, String result) {
        LoginResultProtocol resultEntity = null;
        try {
            // The response is parsed twice: first the outer result, then its user field, which
            // holds a nested JSON string. Each parse failure dismisses the progress dialog and
            // reports a parse error.
            resultEntity = GsonUtils.gson.fromJson(result, LoginResultProtocol.class);
        } catch (JsonSyntaxException e) {
            loadingProgressDismiss();
            loginFailure("解析数据出错...");
            return;
        }

        if (resultEntity != null) {
            String resultTgt = resultEntity.tgt;
            UserInfoResultProtocol userEntity = null;
            try {
                userEntity = GsonUtils.gson.fromJson(resultEntity.user, UserInfoResultProtocol.class);
            } catch (Exception e) {
                loadingProgressDismiss();
                loginFailure("解析数据出错...");
                return;
            }
            try {
                // User id, display name and login name are saved only when the nested user parsed
                // to a non-null value, and a null user does not stop the login.
                if (userEntity != null) {
                    PreferenceUtils.setPrefLong(this, "basic_user_id_new", userEntity.id);
                    PreferenceUtils.setPrefString(this, "username", userEntity.name);
                    PreferenceUtils.setPrefString(this, "loginName", userEntity.username);
                }
                if (resultTgt != null) {
                    PreferenceUtils.setPrefString(this, "basic_tgt", resultEntity.tgt);
                }

                // The ticket is stored whenever it is non-null, but the login goes on only if it
                // holds non-whitespace text. Example: tgt "  " is saved to "basic_tgt" and then
                // rejected with the parse-error toast.
                if (resultTgt != null && resultTgt.trim().length() > 0) {
                    PreferenceUtils.setPrefString(this, "basic_account_name", account);
                    PreferenceUtils.setPrefString(this, "basic_account_password", "");
                    Account mAccount = new Account();
                    mAccount.setUsername(account);
                    mAccount.setPassword("");
                    DbService.getInstance(LoginActivity.this).insert(mAccount);
                    // The next step: getSt reports through stSuccess or stFailure.
                    loginPresenter.getSt(this, resultTgt);
                } else {
                    loadingProgressDismiss();
                    loginFailure("解析数据出错...");
                }
            } catch (Exception e) {
                loadingProgressDismiss();
                loginFailure("解析数据出错...");
            }
        } else {
            loadingProgressDismiss();
            loginFailure("解析数据出错...");
        }

    }


    /**
     * The dialog cannot be cancelled by touch or back. Its OK button has no listener, so it only
     * closes the dialog.
     */
    public void showDialog(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout_message = inflater.inflate(R.layout.my_dialog_message, null);
        TextView message = (TextView) layout_message.findViewById(R.id.dialog_message);
        message.setText(msg);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(layout_message).setCancelable(false)
                .setPositiveButton("确定", null).create();
        dialog.show();
    }

    /**
     * 按键处理函数 拦截back键，按下back键时直接关闭界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen on key down, and the key is consumed. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * True only when both the saved account and the saved token are non-empty, as written by
     * saveLoginInfo.
     */
    private boolean canAutoLogin() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();

        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }


    // 若为被踢离，则显示被踢原因
    private void onParseIntent() {
        // The flag is read from the intent that created this activity.
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {
            // The kicked client type is fetched, but every value falls to the default branch and
            // shows the same dialog.
            int type = NIMClient.getService(AuthService.class).getKickedClientType();
            switch (type) {
                default:
                    EasyAlertDialogHelper.showOneButtonDiolag(this, getString(R.string.kickout_notify),
                            String.format(getString(R.string.kickout_content)), getString(R.string.ok), true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming clears the preferences, the friend, user and team
                                    // caches and the cached session, and then logs out of the IM
                                    // client.
                                    Preferences.clear();
                                    FriendDataCache.getInstance().clear();
                                    NimUserInfoCache.getInstance().clear();
                                    TeamDataCache.getInstance().clearTeamCache();
                                    DemoCache.clear();
                                    NIMClient.getService(AuthService.class).logout();
                                }
                            });
                    break;
            }
        }
    }
}
