/*
 * Sign-in screen that turns a phone number and password, or sign-in extras passed in the launching
 * intent, into an IM session and then opens the next screen. A password login goes from the login
 * button through checkInput and doLogin to the presenter; each callback from LoginView starts the
 * next step: loginSuccess saves the TGT and asks for an IM token, getIMTokenSuccess logs in to IM,
 * loginIMSuccess stores the account and runs a version check. The version check always ends in
 * checkUserInfo, which opens either the main screen or the profile setup screen. The dropdown
 * list, the clear button and the header image share the phone field's text, which is filled from
 * the local user database.
 */
package com.zalnolix.im.loginim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.PrepareDataHelper;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.adapter.CommonAdapter;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.config.preference.UserPreferences;
import com.zalnolix.im.db.DbUserHelper;
import com.zalnolix.im.dbentity.DbUserEntity;
import com.zalnolix.im.loginim.presenter.LoginPresenter;
import com.zalnolix.im.loginim.view.LoginView;
import com.zalnolix.im.main.iview.CheckVersionView;
import com.zalnolix.im.main.presenter.CheckVersionPresenter;
import com.zalnolix.im.mine.activity.InitMyInfoActivity;
import com.zalnolix.im.protocol.VersionProtocol;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.DownloadNewVersion;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.UpdateCallBack;
import com.zalnolix.im.util.UserInfoUtils;
import com.zalnolix.im.view.ImTextWatcher;
import com.zalnolix.im.zxing.ImageLoaderOptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen that implements both presenter view contracts. Its two presenters are attached in
 * onCreate and detached in onDestroy, so their callbacks can only arrive between those two points.
 */
public class LoginActivity extends BaseActivity implements LoginView, CheckVersionView {

    /**
     * Intent extra key for the boolean that showKickOutNotice reads to decide whether to show the
     * kicked-out dialog.
     */
    private static final String KEY_KICK_OUT = "KICK_OUT";
    private TextView clearTelephoneView;
    private TextView dropdownIcon;
    private AutoCompleteTextView mobileInput;
    private EditText passwordInput;
    private View separatorView;
    private ImageView headerImage;
    private Button loginButton;
    private ListView accountListView;
    private ImageView showPasswordButton;

    /**
     * True while the phone history list is showing. Only the dropdown icon and list item clicks
     * flip it, so it must change together with the list's visibility.
     */
    private boolean dropdownExpanded;
    private boolean unusedFlag;
    private String unusedText;

    /**
     * IM account saved by loginIMSuccess and read later by the version-check callbacks, which hand
     * it to checkUserInfo.
     */
    private String currentAccount;
    /**
     * Backing list for TeleAdapter, filled once in initAccountHistory. The dropdown icon shows a
     * toast instead of the list when it is empty.
     */
    private ArrayList<String> telephoneHistory = new ArrayList<>();
    private LoginPresenter loginPresenter;
    private CheckVersionPresenter checkVersionPresenter;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * The flags bring an existing LoginActivity to the top and remove the activities above it, so
     * the login screen does not pile up on the back stack. With a null context, nothing starts and
     * only a log line is written.
     */
    public static void start(Context context, boolean kickOut) {
        if (context != null) {
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(KEY_KICK_OUT, kickOut);
            context.startActivity(intent);

        } else {
            LogUtils.d("context为null");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before the listeners are attached and the history
        // is filled, and the presenters must exist before any callback can reach them.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        findViewId();
        checkDestroyed();
        showKickOutNotice();
        setListeners();
        initAccountHistory();
    }

    /**
     * Creates and attaches both presenters. It runs from onCreate, before anything calls
     * loginPresenter.
     */
    private void checkDestroyed() {
        loginPresenter = new LoginPresenter();
        loginPresenter.attach(this);

        checkVersionPresenter = new CheckVersionPresenter();
        checkVersionPresenter.attach(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches so that a presenter reply arriving after the screen is gone does not reach
        // views that no longer exist.
        loginPresenter.dettach();
        checkVersionPresenter.dettach();
    }

    /**
     * Handles a sign-in handed over through intent extras. An account extra fills the phone field,
     * a tgt extra is stored, and type "0" sets the startLeader preference. It runs on every
     * onResume, so the extras are read again each time the screen returns.
     */
    private void markFragmentStateUnsaved() {

        if (getIntent() == null) {
            return;
        }
        String tgt = getIntent().getStringExtra("tgt");
        String account = getIntent().getStringExtra("account");
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("0")) {

            PreUtils.setBoolean("startLeader", true);

        }

        if (account != null) {
            mobileInput.setText(account);
            LogUtils.d("从登录到uout===============" + mobileInput.getText().toString());
        }

        if (tgt != null) {
            DataConstant.saveLocalTGT(NimUIKit.getContext(), tgt);

        }

        // The last phone number saved by openMainActivity is used first, and DemoCache is the
        // fallback. Both can be null, for example on a first run.
        String telephone = PreUtils.getString("tele", null);

        if (telephone == null) {
            telephone = DemoCache.getTelephone();
        }

        // When the stored phone number equals the account extra, the IM token is requested without
        // showing progress and without checking for a tgt. Otherwise a token is requested only
        // when a tgt was passed in, and it is saved again before the request.
        if (telephone != null && telephone.equals(account)) {
            LogUtils.d("从utouu跳转到u聊，信息相同。。。。");
            loginPresenter.getIMToken(this, "andriod", "1.9.9.1914");
        } else {
            if (tgt != null) {
                progressShow();
                DataConstant.saveLocalTGT(NimUIKit.getContext(), tgt);
                loginPresenter.getIMToken(this, "andriod", "1.9.9.1914");
            } else {
                LogUtils.d("tgt---null");

            }
        }


    }

    /**
     * Method to init autoComplete textView.
     */
    private void initAccountHistory() {
        // The same list also backs the dropdown ListView through TeleAdapter.
        List<String> telList = DbUserHelper.getTelephoneList();
        if (telList != null && telList.size() > 0) {
            telephoneHistory.addAll(telList);
        }
        // Prefills the phone field with the most recent user and puts the cursor at the end.
        // Setting the text also fires the phone field's watcher, which updates the header image
        // and the button state.
        DbUserEntity dbUserEntity = DbUserHelper.getLastUser();
        if (dbUserEntity != null) {
            if (!TextUtils.isEmpty(dbUserEntity.telephone)) {
                mobileInput.setText(dbUserEntity.telephone);
                mobileInput.setSelection(dbUserEntity.telephone.length());
            }
            // ImageLoader must be initialised before ImageLoaderKit.dispaly can load the saved
            // avatar, so a default configuration is set up here if none exists yet.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            }
            ImageLoaderKit.dispaly(dbUserEntity.headImgUrl, headerImage, ImageLoaderOptionUtils.loginImageOption);
        }
        TeleAdapter telAdapter = new TeleAdapter(this, telephoneHistory);
        accountListView.setAdapter(telAdapter);
    }

    private void setListeners() {
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is only visible while dropdownExpanded is true, so flipping the flag
                // here sets it back to false, in step with hiding the list and showing the unfold
                // icon.
                String content = (String) parent.getAdapter().getItem(position);
                if (content != null) {
                    mobileInput.setText(content);
                    mobileInput.setSelection(content.length());
                    dropdownExpanded = !dropdownExpanded;
                    separatorView.setVisibility(View.GONE);
                    accountListView.setVisibility(View.GONE);
                    dropdownIcon.setText(R.string.iconfontnew_unfold);
                }
            }
        });
        dropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (telephoneHistory == null || telephoneHistory.size() == 0) {
                    ToolUtils.toast(R.string.no_telephone);
                } else {
                    // Shows or hides the list, the separator and the matching icon together, then
                    // flips the flag so the next tap does the opposite.
                    if (!dropdownExpanded) {
                        accountListView.setVisibility(View.VISIBLE);
                        dropdownIcon.setText(R.string.iconfontnew_fold);
                        separatorView.setVisibility(View.VISIBLE);
                    } else {
                        accountListView.setVisibility(View.GONE);
                        dropdownIcon.setText(R.string.iconfontnew_unfold);
                        separatorView.setVisibility(View.GONE);
                    }
                    dropdownExpanded = !dropdownExpanded;
                }
            }
        });
        clearTelephoneView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changes only the text colour while the view is pressed. Returning false lets the
                // click handler still receive the tap and clear the phone field.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearTelephoneView.setTextColor(getResources().getColor(R.color.color_grey_999999));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearTelephoneView.setTextColor(getResources().getColor(R.color.gray_cccccc));
                }
                return false;
            }
        });
        // A threshold of 1 lets the autocomplete react from the first typed character.
        mobileInput.setThreshold(1);
        mobileInput.addTextChangedListener(new ImTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Looks up the saved avatar only when the text is exactly 11 characters long. For
                // example, "1380000000" has 10 characters, so an empty URL is passed and the image
                // falls back to the loader options' default.
                if (s != null && s.length() == 11) {
                    ImageLoaderKit.dispaly(DbUserHelper.getUserHeadImgUrl(String.valueOf(s)), headerImage,
                            ImageLoaderOptionUtils.loginImageOption);
                } else {
                    ImageLoaderKit.dispaly("", headerImage, ImageLoaderOptionUtils.loginImageOption);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The login button is enabled only while the phone field has text. The password is
                // not checked here; checkInput checks it on click.
                if (editable.length() > 0) {

                    loginButton.setBackgroundResource(R.drawable.button_red_background);
                    clearTelephoneView.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.button_unpressed);
                    clearTelephoneView.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
            }
        });

        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The clear button shows only when the phone field has focus and is not empty.
                // Losing focus hides it.
                if (b && mobileInput.getText().toString().length() > 0) {
                    clearTelephoneView.setVisibility(View.VISIBLE);
                } else {
                    clearTelephoneView.setVisibility(View.GONE);

                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    clearTelephoneView.setVisibility(View.GONE);
                }
            }
        });

        mobileInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String result = (String) ((TextView) view).getText();
            }
        });
        this.mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moves focus from the phone field to the password field on the keyboard's Next
                // action. Returning true marks every editor action as handled.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus(View.FOCUS_BACKWARD);
                }

                return true;
            }
        });
        this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Closes the soft keyboard on Done. The login itself still needs a tap on the
                // login button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                return true;
            }
        });

    }

    @Override
    protected void findViewId() {
        // Besides finding the views, this attaches the shared clickHandler to five views. The
        // login button starts with the unpressed background until the phone watcher enables it.
        super.findViewId();
        separatorView = findId(R.id.temp_second_line);
        mobileInput = (AutoCompleteTextView) findViewById(R.id.mobile);
        passwordInput = (EditText) findId(R.id.pass);
        loginButton = (Button) findId(R.id.login);
        showPasswordButton = (ImageView) findId(R.id.iv_show_password);
        showPasswordButton.setOnClickListener(clickHandler);
        loginButton.setBackgroundResource(R.drawable.button_unpressed);
        loginButton.setOnClickListener(clickHandler);
        this.findId(R.id.telephone_config).setOnClickListener(clickHandler);
        this.findId(R.id.retrieve_password).setOnClickListener(clickHandler);
        clearTelephoneView = (TextView) findId(R.id.login_close_tele);
        clearTelephoneView.setVisibility(View.GONE);
        clearTelephoneView.setOnClickListener(clickHandler);
        dropdownIcon = (TextView) findId(R.id.login_dropdown);
        accountListView = (ListView) findId(R.id.lv_phone_cache);
        headerImage = (ImageView) findId(R.id.user_header_imageview);
    }

    /**
     * Saves the IM account and token to Preferences after a successful IM login.
     */
    private void saveCredentials(String account, String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Checks run in order and only the first problem is shown. For example, an empty phone shows
     * the first toast; phone "123" with a password fails CheckUtils.checkMobile and shows the
     * third. The password is only checked for being blank after trimming, so "   " counts as
     * missing.
     */
    private boolean checkInput() {
        boolean flag = false;
        final String telephone = mobileInput.getText().toString().trim();
        if (telephone.equals("")) {
            ToolUtils.toast("请填写手机号！");
        } else if (passwordInput.getText().toString().trim().equals("")) {
            ToolUtils.toast("请填写密码！");
        } else if (!CheckUtils.checkMobile(telephone)) {
            ToolUtils.toast("请填写正确的手机号！");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the observer with the flag false, then handles any intent extras. This runs on
        // each resume, not only the first.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
                userStatusObserver, false);
        markFragmentStateUnsaved();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back closes this screen directly instead of passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void showKickOutNotice() {
        // Reads the flag set by start(context, true). The dialog's OK button clears the stored
        // login info through ToolUtils.
        boolean needKickOut = getIntent().getBooleanExtra(KEY_KICK_OUT, false);
        if (needKickOut) {
            EasyAlertDialogHelper.showOneButtonDiolag(LoginActivity.this, getString(R.string.kickout_notify),
                    getString(R.string.kickout_content), getString(R.string.ok), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToolUtils.clearLoginInfo();
                        }
                    });

        }
    }

    /**
     * Generic presenter failure: hides the progress dialog so the user can try again, then shows
     * the message.
     */
    @Override
    public void onFail(String msg) {
        progressDismiss();
        ToolUtils.toast(msg);
    }

    @Override
    public void getIMTokenSuccess(String account, String token, boolean is_real_auth, boolean join_team) {
        PreUtils.setBoolean("is_real_auth", is_real_auth);
        PreUtils.setBoolean("join_team", join_team);
        loginPresenter.loginIM(this, account, token);
    }

    @Override
    public void getIMTokenFail(String msg) {
        progressDismiss();
        ToolUtils.toast(msg);
    }

    public void doLogin() {
        // The password is sent untrimmed, while the phone number is trimmed to match what
        // checkInput validated.
        final String password = passwordInput.getText().toString();
        final String telephone = mobileInput.getText().toString().trim();
        loginPresenter.login(this, telephone, password, "12", "DEFAULT", "1.9.9.1914", "DEFAULT");
    }

    @Override
    public void loginIMSuccess(LoginInfo loginInfo, String account, String token) {
        DbUserHelper.saveOrUpdate(mobileInput.getText().toString(), null, null);
        DemoCache.setAccount(account);
        DemoCache.setTelephone(mobileInput.getText().toString());
        saveCredentials(account, token);
        PrepareDataHelper.prepare();

        // 初始化消息提醒config
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
        currentAccount = account;
        checkVersionPresenter.checkVersion(this);

    }


    /**
     * Saves the phone number under "tele", which markFragmentStateUnsaved reads later, then passes
     * it to the main screen and closes this one.
     */
    private void openMainActivity() {
        final Intent intent = new Intent();
        String telephone = mobileInput.getText().toString();
        intent.putExtra("tele", telephone);
        PreUtils.setString("tele", telephone);
        intent.putExtra("isneedcheck", false);
        MainActivity.start(LoginActivity.this, intent);
        finish();
    }

    /**
     * 检查用户信息
     */
    private void checkUserInfo(String currentAccount) {
        loadingProgressShowTimeOut();
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
        // 本地资料完整则直接打开主页，否则从服务器获取资料后再决定
        if (userInfo == null || !UserInfoUtils.isInfoIntact(userInfo)) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(currentAccount, new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    handleUserInfoResult(code, (NimUserInfo) result, exception);
                }

                // Code 200 with a non-null but incomplete profile leads to setup. A null result
                // with 200 opens the main screen, and any other code leads to setup.
                public void handleUserInfoResult(int code, NimUserInfo result, Throwable exception) {
                    progressDismiss();
                    if (code == 200) {
                        if (result != null && !UserInfoUtils.isInfoIntact(result)) {
                            InitMyInfoActivity.start(LoginActivity.this);
                            LoginActivity.this.finish();
                        } else {
                            openMainActivity();
                        }
                    } else {
                        InitMyInfoActivity.start(LoginActivity.this);
                        LoginActivity.this.finish();
                    }
                }
            });
        } else {
            openMainActivity();
        }
    }

    @Override
    public void loginIMFail(int code) {
        progressDismiss();

        // Codes 302 and 404 show the login_failed string resource. Any other code is shown as a
        // number after the failure text.
        if (code == 302 || code == 404) {

            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(LoginActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void stFailure(String message) {
        progressDismiss();
        ToolUtils.toast(message);
    }

    /**
     * Empty on purpose: a successful st reply needs no action on this screen.
     */
    @Override
    public void stSuccess(String message) {

    }

    @Override
    public void loginFailure(String message) {
        progressDismiss();
        ToolUtils.toast(message);
    }

    @Override
    public void loginSuccess(String telephone, String password, String tgt) {
        // A success reply without data arrives as "null".
        if (tgt != null && !"null".equals(tgt)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(tgt).getAsJsonObject();
            String TGTData = jsonObject.get("tgt").getAsString();
            DataConstant.saveLocalTGT(LoginActivity.this, TGTData);
            DbUserHelper.saveOrUpdate(telephone, null, null);

            loginPresenter.getIMToken(this, "andriod", "1.9.9.1914");

        } else {
            loginFailure("登录失败");
        }
    }

    @Override
    public void tgtInvalid(String message) {

    }

    @Override
    public void checkSuccess(VersionProtocol result) {
        if (result != null && result.data != null) {
            if (result.data.version_desc == null || result.data.version_desc.equals("")) {
                result.data.version_desc = "增加新功能";
            }
            final DownloadNewVersion checkNewVersion = new DownloadNewVersion(LoginActivity.this);
            checkNewVersion.showCheckDialog(result.data.version_desc, result.data.must_update, result.data.version_name, result.data.download_link, new UpdateCallBack() {
                @Override
                public void update(String tips) {

                }

                @Override
                public void stopUpdate(String tips) {
                    checkUserInfo(currentAccount);
                }
            });
        } else {
            // No version data means nothing to offer, so the flow goes straight to checking user
            // info.
            checkUserInfo(currentAccount);
        }
    }

    @Override
    public void checkFailure(String message) {
        checkUserInfo(currentAccount);
    }

    /**
     * One listener shared by the views wired in findViewId, told apart by view id.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_show_password:
                    // After showing or hiding the password, the cursor is moved to the end of the
                    // text. This works only when the text is Spannable.
                    ToolUtils.showOrHidePassword(passwordInput, showPasswordButton);
                    CharSequence text = passwordInput.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    break;
                case R.id.login_close_tele:
                    mobileInput.setText("");
                    break;
                case R.id.login:
                    // Progress is shown only after the input passes checkInput. Each failure
                    // callback dismisses it.
                    if (checkInput()) {
                        progressShow();
                        doLogin();
                    }
                    break;
                case R.id.telephone_config:
                    Intent toRegisterIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(toRegisterIntent);
                    break;
                case R.id.retrieve_password:
                    Intent retrieve_password = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
                    startActivity(retrieve_password);
                    break;
            }
        }
    };

    /**
     * Adapter for the phone history ListView. It keeps the label view in each row's tag so a
     * recycled row skips findViewById.
     */
    class TeleAdapter extends CommonAdapter<String> {

        public TeleAdapter(Context context, List<String> mDatas) {
            super(context, mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeleAdapter.TeleItemHolder teleItemHolder = null;
            if (convertView == null) {
                teleItemHolder = new TeleAdapter.TeleItemHolder();
                convertView = mInflater.inflate(R.layout.layout_item_tele_adapter, null);
                teleItemHolder.nameView = (TextView) convertView.findViewById(R.id.tele_item);
                convertView.setTag(teleItemHolder);
            } else {
                teleItemHolder = (TeleAdapter.TeleItemHolder) convertView.getTag();
            }
            String tele = (String) getItem(position);
            // A null entry leaves whatever text the recycled row already had.
            if (tele != null) {
                teleItemHolder.nameView.setText(tele);
            }
            return convertView;
        }

        private class TeleItemHolder {
            private TextView nameView;
        }
    }
}
