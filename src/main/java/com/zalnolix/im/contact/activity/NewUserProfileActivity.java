/*
 * Shows a full user profile page and, when opened with a team id, the team-management actions the
 * viewer may apply to that member. onCreate reads the target account and optional team id from the
 * intent, binds the views, then fills them from a local database copy, the user-info cache and a
 * remote detail request whose result arrives in getSuccess or getFail. Friend and blacklist state
 * is read from FriendService on create, on every resume and on each FriendDataCache change, and
 * drives the bottom buttons. Team permissions come from getSelfIdentity and shape the top-right
 * popup menu; that menu's clicks and the ban-duration result go to NewUserProfilePresenter, whose
 * callbacks update the ban, manager and blacklist state held in fields here.
 */
package com.zalnolix.im.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.CommonFragmentActivity;
import com.zalnolix.im.activity.DeleteFriendActivity;
import com.zalnolix.im.activity.ReportActivity;
import com.zalnolix.im.activity.VerifyInfoActivity;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialog;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.ui.dialog.MenuDialog;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.contact.presenter.NewUserProfilePresenter;
import com.zalnolix.im.contact.viewinterface.NewUserProfileViewInterface;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.IntentProtocol;
import com.zalnolix.im.entity.UserInfoProtocol;
import com.zalnolix.im.iview.IGetUserInfoView;
import com.zalnolix.im.presenter.UserInfoDetailPresenter;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.BlurUtils;
import com.zalnolix.im.util.ConstellationUtil;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ResourceUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.PersonalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 完整用户信息页面
 */
public class NewUserProfileActivity extends BaseActivity implements View.OnClickListener, NewUserProfileViewInterface, IGetUserInfoView {
    private static final String TAG = NewUserProfileActivity.class.getSimpleName();
    // constant
    private static final String EXTRA_ID_KEY = "EXTRA_ID";
    private static final String EXTRA_TID_KEY = "EXTRA_TID";
    public static final String EXTRA_ISADMIN = "EXTRA_ISADMIN";
    public static final String EXTRA_ISREMOVE = "EXTRA_ISREMOVE";
    /**
     * Default request code used by start(Context, IntentProtocol) when a for-result protocol
     * carries a resultCode of 0.
     */
    public static final int REQ_CODE_REMOVE_MEMBER = 11;
    /**
     * Request code for the ban-duration picker; onActivityResult reads its "hours" extra.
     */
    public static final int REQ_CODE_SET_BAN_SPEAK = 101;


    /**
     * The viewer's and the target's roles in the team, filled by getSelfIdentity. They stay null
     * when the matching member is not in TeamDataCache.
     */
    private TeamMemberType myTeamMemberType;
    private TeamMemberType targetTeamMemberType;
    /**
     * Set by the presenter's getBanInfo callback. It decides whether the popup offers to set a ban
     * or to lift one.
     */
    private boolean isBanned;
    /**
     * Starts from TeamUtils in loadUserDetail and is replaced by setTeamManagerResult. It picks
     * between the set-manager and cancel-manager titles.
     */
    private boolean isTeamOwnerOrManager;
    private String teamId;

    /**
     * Opens the profile for an account. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the
     * top of the task instead of stacking another one.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as the account-only start, plus a "from" hint that setHintFromIntent shows and a
     * from_state extra.
     */
    public static void start(Context context, String account, String hintText, int from_state) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("from", hintText);
        intent.putExtra("from_state", from_state);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }

    /**
     * Variant that needs an Activity so the caller can receive this page's result under its own
     * request code.
     */
    public static void start(Activity context, String account, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * 直接传入IntentProtocol作为参数
     *
     * @param context
     * @param intentProtocol 自定义的intent协议
     */
    public static void start(Context context, IntentProtocol intentProtocol) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserProfileActivity.class);
        intent.putExtra("intent", intentProtocol);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // When isForResult is set, context must be an Activity, because of the casts below. A
        // resultCode of 0 is replaced by REQ_CODE_REMOVE_MEMBER, so a protocol with resultCode 0
        // starts the page with request code 11.
        if (intentProtocol.isForResult) {
            if (intentProtocol.resultCode == 0) {
                ((Activity) context).startActivityForResult(intent, REQ_CODE_REMOVE_MEMBER);
            } else {
                ((Activity) context).startActivityForResult(intent, intentProtocol.resultCode);
            }
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * Target account. It comes from the "account" extra, or from an IntentProtocol whose non-null
     * account overrides that extra.
     */
    private String account;
    /**
     * 处理用户个人信息请求
     */
    private UserInfoDetailPresenter userInfoDetailPresenter;
    /**
     * 处理群成员管理与拉黑等请求
     */
    private NewUserProfilePresenter newUserProfilePresenter;

    // view
    private ImageView backgroundImage;
    private HeadImageView headImage;
    private TextView nicknameText;
    private TextView ageText;
    private TextView constellationText;
    private ImageView sexImage;
    private TextView zalnolixAgeText;
    private TextView signatureText;
    private TextView unitText;
    private ImageView levelImage;
    private Button passButton;
    private Button ignoreButton;
    private TextView industryText;
    private View moreView;

    private NIMPopupMenu popupMenu;
    private ArrayList<PopupMenuItem> popupMenuItems;

    private EasyAlertDialogHelper alertDialogHelper;

    // state
    private boolean isFriend = false;
    private boolean isInBlackList = false;
    private MenuDialog menuDialog;
    /**
     * Dispatches on the item's title, so each case string must match the titles built in
     * buildPopupMenuItems exactly. A title with no match does nothing.
     */
    private NIMPopupMenu.MenuItemClickListener menuItemClickListener = new NIMPopupMenu.MenuItemClickListener() {

        @Override
        public void onItemClick(PopupMenuItem item) {
            LogUtils.d("点击了" + item.getTitle());
            switch (item.getTitle()) {
                case "设置管理员":
                    newUserProfilePresenter.setTeamManager(teamId, account);
                    break;
                case "取消管理员":
                    newUserProfilePresenter.cancelTeamManager(teamId, account);
                    break;
                case "设置禁言":
                    // Opens the duration picker instead of banning right away. The ban is applied
                    // in onActivityResult once the picker returns hours.
                    CommonFragmentActivity.startActivityResult(NewUserProfileActivity.this, 0, REQ_CODE_SET_BAN_SPEAK);
                    break;
                case "解除禁言":
                    // A null duration is passed when lifting the ban.
                    newUserProfilePresenter.setTeamMemberBan(NewUserProfileActivity.this, teamId, account, null);

                    break;
                case "移出本群":
                    newUserProfilePresenter.removeMember(teamId, account);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the calls below matters. parseIntent must run first, because almost every
        // later step reads account or teamId. initViewReferences must run before loadUserDetail
        // and refreshFriendState, because those write into the views and buttons it binds.
        setContentView(R.layout.new_user_profile_layout_activity);

        parseIntent();

        setTitle(R.string.user_detail_profile);

        setHintFromIntent();

        initViewReferences();

        initPersonalScroll();

        loadUserDetail();

        registerFriendObserver(true);

        initTopRightButton();

        loadBlurredAvatar(account);

        refreshFriendState();

        // The presenter is created only here, so nothing before this line may call it. The ban
        // query passes the team id from parseIntent, which may be null when no team is involved.
        newUserProfilePresenter = new NewUserProfilePresenter();
        newUserProfilePresenter.attach(this);
        // 获取禁言状态
        newUserProfilePresenter.getBanedInfo(this, teamId, account);
    }

    private void parseIntent() {
        if (getIntent() != null) {
            account = getIntent().getStringExtra("account");
            // A serialized IntentProtocol, when present, supplies the account, team id and hint.
            // Only its non-null fields replace values already read.
            IntentProtocol intentProtocol = (IntentProtocol) getIntent().getSerializableExtra("intent");
            if (intentProtocol != null) {
                if (intentProtocol.account != null) {
                    account = intentProtocol.account;
                }
                if (intentProtocol.teamId != null) {
                    teamId = intentProtocol.teamId;
                }
                if (intentProtocol.hintText != null) {
                    setHintText(intentProtocol.hintText);
                }
            }
        }
    }


    /**
     * Hands the background image and divider view to PersonalScrollView so it can react to
     * scrolling.
     */
    private void initPersonalScroll() {
        PersonalScrollView personalScrollView = (PersonalScrollView) findId(R.id.personalScrollView);
        ImageView ivPersonalBg = (ImageView) findId(R.id.iv_personal_bg);
        View lineUp = findId(R.id.line_up);
        personalScrollView.setImageView(ivPersonalBg);
        personalScrollView.setLine_up(lineUp);
    }


    /**
     * Rebuilds the bottom-button labels from isInBlackList and isFriend. Non-friends get "add
     * friend" and lose the more-functions row. On the viewer's own profile, both buttons and that
     * row are hidden whatever the flags say.
     */
    private void updateButtons() {
        ignoreButton.setText(isInBlackList ? "已拉黑/举报" : "拉黑/举报");
        if (isFriend) {
            passButton.setText("聊天");
            moreView.setVisibility(View.VISIBLE);
        } else {
            passButton.setText("添加好友");
            moreView.setVisibility(View.GONE);
        }
        if (DemoCache.getAccount() != null && DemoCache.getAccount().equals(account)) {
            findId(R.id.layout_two_button).setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        }
    }


    /**
     * Blurs the target's avatar into the page background with radius 15.5. An avatar already in
     * ImageLoader's memory cache is blurred at once. Otherwise the image is fetched and blurred in
     * the load-complete callback. Nothing happens without a provider entry or a valid avatar URI.
     */
    private void loadBlurredAvatar(String account) {
        // 设置模糊背景
        UserInfoProvider.UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo != null) {
            if (ImageLoaderKit.isImageUriValid(userInfo.getAvatar())) {

                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(userInfo.getAvatar());
                if (bitmap != null) {
                    bitmap = BlurUtils.blurBitmap(getApplicationContext(), bitmap, 15.5f);
                    backgroundImage.setImageBitmap(bitmap);
                } else {
                    ImageLoaderKit.dispaly(userInfo.getAvatar(), backgroundImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                loadedImage = BlurUtils.blurBitmap(getApplicationContext(), loadedImage, 15.5f);
                                backgroundImage.setImageBitmap(loadedImage);
                            } catch (Exception e) {
                                // A blur failure is reported through CrashUtils, and the
                                // background keeps whatever ImageLoader displayed.
                                CrashUtils.crash(e, "图片解析异常！");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Team permissions computed by getSelfIdentity. They default to false, so the menu stays
     * hidden when getSelfIdentity skips its work.
     */
    private boolean canManageMember;
    private boolean canRemoveMember;
    private boolean canSetManager;

    /**
     * The top-right menu icon appears only for a team profile where the viewer holds at least one
     * permission. Without a topRightText view or a non-empty teamId, the method returns before any
     * team lookup.
     */
    private void initTopRightButton() {
        if (topRightText == null || teamId == null || teamId.equals("")) {
            return;
        }
        getSelfIdentity(teamId);
        if (!canManageMember && !canRemoveMember && !canSetManager) {
            return;
        }
        topRightText.setBackgroundResource(R.drawable.white_menu);
        topRightText.setText("");
        topRightText.setOnClickListener(this);
        topRightText.setVisibility(View.VISIBLE);
    }

    /**
     * 加载用户详情
     */
    private void loadUserDetail() {
        // The remote detail request is always sent for a non-null account. The cancelable progress
        // dialog is shown only when no local copy could be displayed first. getSuccess or getFail
        // dismisses it.
        userInfoDetailPresenter = new UserInfoDetailPresenter();
        userInfoDetailPresenter.attach(this);
        if (account != null) {
            if (!loadLocalUserDetail()) {
                loadingProgress.setCancelable(true);
                progressShow();
            }
            userInfoDetailPresenter.getUserInfoIdentity(this, account);
        }
        // Reads the target's initial manager or owner state for the team. This runs even when
        // teamId is null.
        isTeamOwnerOrManager = TeamUtils.isTeamOwnerOrManager(teamId, account);
    }

    private void setHintFromIntent() {
        Intent intent = getIntent();
        String hintFrom = intent.getStringExtra("from");
        if (hintFrom != null) {
            setHintText(hintFrom);
        }
    }

    /**
     * 构造PopMenu数据
     *
     * @param context     上下文
     * @param account     相关账户
     * @param sessionType 会话类型
     * @return
     */
    private List<PopupMenuItem> buildPopupMenuItems(Context context, String account, SessionTypeEnum sessionType) {
        // Builds up to three items, one per permission. For example, a manager viewing a normal
        // member in a team type other than 0 gets the ban item (id 0) and the remove item (id 1),
        // but no manager item, because canSetManager needs the owner role. Titles flip with
        // isBanned and isTeamOwnerOrManager.
        List<PopupMenuItem> menuItems = new ArrayList<>();
        // 设置/解除禁言
        if (canManageMember) {
            String strBan = "设置禁言";
            if (isBanned) {
                strBan = "解除禁言";
            }
            menuItems.add(new PopupMenuItem(context, 0, account, sessionType, strBan));
        }
        // 移出本群
        if (canRemoveMember) {
            menuItems.add(new PopupMenuItem(context, 1, account, sessionType, "移出本群"));
        }
        // 设置/取消管理员
        if (canSetManager) {
            String strManager = "设置管理员";
            if (isTeamOwnerOrManager) {
                strManager = "取消管理员";
            }
            menuItems.add(new PopupMenuItem(context, 2, account, sessionType, strManager));
        }
        return menuItems;
    }


    /**
     * 显示PopMenu
     *
     * @param context     上下文
     * @param anchorView  点击anchorView打开
     * @param account     相关账户
     * @param sessionType 会话类型
     */
    private void showPopupMenu(Context context, View anchorView, String account, SessionTypeEnum sessionType) {
        // The menu is created once around the popupMenuItems list. Later calls refill that same
        // list and call notifyData, so the existing popup shows the current permissions and
        // states.
        if (popupMenu == null) {
            popupMenuItems = new ArrayList<>();
            popupMenu = new NIMPopupMenu(context, popupMenuItems, menuItemClickListener);
        }
        popupMenuItems.clear();
        popupMenuItems.addAll(buildPopupMenuItems(context, account, sessionType));
        popupMenu.notifyData();
        popupMenu.show(anchorView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the ban picker is handled. A missing intent or an hours value of 0
        // applies no ban.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_SET_BAN_SPEAK:
                    if (data != null) {
                        int hours = data.getIntExtra("hours", 0);
                        if (hours != 0) {
                            // The duration is sent as hours times 60, as a string. For example, a
                            // picker result of 2 hours sends "120".
                            newUserProfilePresenter.setTeamMemberBan(this, teamId, account, String.valueOf(hours * 60));
                        }
                    }
                    break;

            }

        }

    }

    /**
     * Stores an OK result holding the given id and the two flags. It only takes effect when the
     * caller started this page for a result.
     */
    private void setResultData(String teamId, boolean isManager, boolean isRemove) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID_KEY, teamId);
        data.putExtra(EXTRA_ISADMIN, isManager);
        data.putExtra(EXTRA_ISREMOVE, isRemove);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads profile and friend state each time the page returns to the foreground, so a
        // friend added or deleted on another screen is reflected here.
        loadUserInfo();
        refreshFriendState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer registered in onCreate and detaches both presenters, so their
        // callbacks no longer reach this finished activity.
        registerFriendObserver(false);
        userInfoDetailPresenter.dettach();
        newUserProfilePresenter.dettach();
    }

    private void registerFriendObserver(boolean register) {
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendDataChangedObserver, register);
    }

    /**
     * Friend additions, updates and deletions re-run refreshFriendState. The blacklist callbacks
     * do nothing; the blacklist button text is set instead by the presenter's addToBlackListResult
     * and removeFromBlackListResult callbacks.
     */
    private FriendDataCache.FriendDataChangedObserver friendDataChangedObserver = new FriendDataCache.FriendDataChangedObserver() {

        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            refreshFriendState();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            refreshFriendState();
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
        }
    };

    private void initViewReferences() {
        backgroundImage = (ImageView) findId(R.id.iv_personal_bg);
        headImage = (HeadImageView) findId(R.id.user_head_image);
        nicknameText = (TextView) findId(R.id.user_nickname);
        sexImage = (ImageView) findId(R.id.iv_sex);
        ageText = (TextView) findId(R.id.tv_age);
        // The age and constellation labels are forced visible here and filled later only when a
        // usable birthday exists.
        ageText.setVisibility(View.VISIBLE);
        constellationText = (TextView) findId(R.id.tv_constellation);
        constellationText.setVisibility(View.VISIBLE);
        levelImage = (ImageView) findId(R.id.iv_level);
        initTitleBarStyle();

        // Each initInfoItem call shows a key/value row and returns its empty value TextView, which
        // local data, getSuccess or refreshUserInfoView fill in later.
        zalnolixAgeText = (TextView) initInfoItem(R.id.in_zalnolix_age, "有糖年龄");
        signatureText = (TextView) initInfoItem(R.id.in_signature, "签名");
        findId(R.id.in_signature).setOnClickListener(this);
        unitText = (TextView) initInfoItem(R.id.in_unit, "所在府");
        industryText = (TextView) initInfoItem(R.id.in_industry, "行业");
        // These labels are temporary. refreshFriendState replaces them through updateButtons
        // before the page is shown.
        setupTwoButtons("添加好友", "拉黑", true, this);

        moreView = findViewById(R.id.in_more);
        moreView.findViewById(R.id.rl_more_function).setOnClickListener(this);
    }

    /**
     * 设置TitleBar的样式
     */
    private void initTitleBarStyle() {
        findId(R.id.include_title_bar).setBackgroundColor(getResources().getColor(R.color.transparent));
        findId(R.id.title_layout_top_line).setVisibility(View.GONE);
        findId(R.id.top_title_textview).setVisibility(View.GONE);
        ((TextView) findId(R.id.left_hint_textview)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findId(R.id.top_left_textivew)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 设置底部的两个按钮
     *
     * @param passButtonText
     * @param ignoreButtonText
     * @param show
     * @param clickListener
     */
    private void setupTwoButtons(String passButtonText, String ignoreButtonText, boolean show, View.OnClickListener clickListener) {
        // With show set, binds passButton and ignoreButton and gives both the same click listener.
        // With show clear, it hides the layout and leaves both button fields unset.
        LinearLayout layout = (LinearLayout) findId(R.id.layout_two_button);
        if (show) {
            layout.setVisibility(View.VISIBLE);

            passButton = (Button) layout.findViewById(R.id.bt_pass);
            passButton.setText(passButtonText);
            passButton.setOnClickListener(clickListener);

            ignoreButton = (Button) layout.findViewById(R.id.bt_ignore);
            ignoreButton.setText(ignoreButtonText);
            ignoreButton.setOnClickListener(clickListener);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the layout to contain views with ids attribute and value. The value text starts
     * empty so nothing appears until data arrives.
     */
    private View initInfoItem(int layoutId, String keyString) {
        RelativeLayout layout = (RelativeLayout) findId(layoutId);
        layout.setVisibility(View.VISIBLE);

        TextView key = (TextView) layout.findViewById(R.id.attribute);
        key.setText(keyString);

        TextView value = (TextView) layout.findViewById(R.id.value);
        value.setText("");

        return value;
    }

    /**
     * ****************************** 详情与资料 ********************************
     */

    private void loadUserInfo() {
        // Uses cached NIM user info when present. Otherwise it asks the server and redraws only
        // for code 200 with a non-null result; any other outcome leaves the views unchanged.
        if (NimUserInfoCache.getInstance().hasUser(account)) {
            refreshUserInfoView();
        } else {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    if (code == 200 && result != null) {
                        refreshUserInfoView();
                    }
                }
            });
        }
    }

    private void refreshUserInfoView() {
        // The nickname and avatar are set even when the full NimUserInfo below is null.
        nicknameText.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        headImage.loadBuddyAvatar(account);
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(account);
        if (userInfo != null) {
            // An empty signature leaves whatever text the row already holds.
            if (!TextUtils.isEmpty(userInfo.getSignature())) {
                LogUtils.d("签名信息" + userInfo.getSignature());
                signatureText.setText(userInfo.getSignature());
            }
            // Loads the blurred avatar again only while the background view has no background
            // drawable.
            if (backgroundImage.getBackground() == null) {
                loadBlurredAvatar(account);
            }


            String userBirthday = userInfo.getBirthday();
            // 验证是否设置了生日
            if (!TextUtils.isEmpty(userBirthday) && userBirthday.length() > 4) {
                try {
                    if (constellationText != null) {
                        constellationText.setText(ConstellationUtil.calculateConstellation(userBirthday));
                        int year = userBirthday.length() > 4 ? Integer.valueOf(userBirthday.substring(0, 4)) : 0;
                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        ageText.setText((currentYear - year) + "岁");
                    }
                } catch (Exception e) {
                    CrashUtils.crash(e, "设置生日年龄异常！");
                }
            }


            // An unknown or missing gender hides the sex icon.
            if (userInfo.getGenderEnum() == GenderEnum.MALE) {
                sexImage.setImageResource(R.drawable.sex_man_icon);
                sexImage.setVisibility(View.VISIBLE);
            } else if (userInfo.getGenderEnum() == GenderEnum.FEMALE) {
                sexImage.setImageResource(R.drawable.sex_woman_icon);
                sexImage.setVisibility(View.VISIBLE);
            } else {
                sexImage.setVisibility(View.GONE);
            }
        }
    }

    private void refreshFriendState() {
        // Friend and blacklist lookups are skipped on the viewer's own profile, leaving both flags
        // false; updateButtons then hides the buttons for that case anyway.
        if (!NimUIKit.getAccount().equalsIgnoreCase(account)) {
            isInBlackList = NIMClient.getService(FriendService.class).isInBlackList(account);
            if (NIMClient.getService(FriendService.class).isMyFriend(account)) {
                isFriend = true;
            } else {
                if (moreView != null) {
                    moreView.setVisibility(View.GONE);
                }
                isFriend = false;
            }
        }
        // Official accounts get no chat, block or more-functions controls. updateButtons still
        // runs afterwards to refresh the labels.
        if (ToolUtils.isOfficialAccount(account)) {
            moreView.setVisibility(View.GONE);
            passButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
        }
        updateButtons();
    }


    /**
     * 从本地加载个人详情
     *
     * @return
     */
    private boolean loadLocalUserDetail() {
        // Shows the database copy of the detail so the page has content before the remote reply.
        // It returns true only when a row exists; loadUserDetail uses that to skip the progress
        // dialog.
        UserInfoProtocol userinfoProtocol = DbManagerHelper.getUserinfoProtocol(account);
        if (userinfoProtocol == null) {
            return false;
        } else {
            if (userinfoProtocol.utouuage != null) {
                // The age value is shown as a number of months, for example 14 becomes "14个月".
                zalnolixAgeText.setText(userinfoProtocol.utouuage + "个月");
            }
            if (userinfoProtocol.unit != null && userinfoProtocol.identity != null) {
                // Unit and identity appear only as a pair joined by " | ". If either is null, the
                // row keeps its previous text.
                unitText.setText(userinfoProtocol.unit + " | " + userinfoProtocol.identity);
            }
            return true;
        }
    }

    @Override
    public void getSuccess(String result) {
        progressDismiss();
        if (result == null) {
            ToolUtils.toast("数据为空");
            return;
        }
        try {
            LogUtils.d(result);
            // Any exception while parsing or applying the JSON, including a malformed reply, falls
            // to the catch below and ends with a parse-failure toast.
            UserInfoProtocol userInfoProtocol = GsonUtils.gson.fromJson(result, UserInfoProtocol.class);
            if (userInfoProtocol != null) {
                LogUtils.d("-----" + userInfoProtocol.toString());
                if (account != null) {
                    // Stamps the requested account onto the parsed object before saving it, so the
                    // stored copy is tied to the profile being shown.
                    userInfoProtocol.account = account;
                }
                DbManagerHelper.saveUserDetail(userInfoProtocol);
                if (userInfoProtocol.utouuage != null) {

                    zalnolixAgeText.setText(userInfoProtocol.utouuage + "个月");
                }
                if (userInfoProtocol.unit != null && userInfoProtocol.identity != null) {
                    unitText.setText(userInfoProtocol.unit + " | " + userInfoProtocol.identity);
                }
                // Only VIP users get a level badge looked up by number. Others get the fixed
                // normal-level image.
                if (userInfoProtocol.is_vip) {
                    setMemberLevel(userInfoProtocol.level);
                } else {
                    levelImage.setImageResource(R.drawable.level_nomal);
                }
                if (!TextUtils.isEmpty(userInfoProtocol.job)) {
                    industryText.setText(userInfoProtocol.job);
                }

            }
        } catch (Exception e) {
            ToolUtils.toast(getString(R.string.label_parse_data_fail));
        }
    }

    @Override
    public void getFail(String info) {
        progressDismiss();
        ToolUtils.toast(info);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the more row, the top-right menu, both bottom buttons and the signature row
        // all arrive here.
        switch (v.getId()) {
            // 更多
            case R.id.rl_more_function:
                DeleteFriendActivity.startDeleteActivity(this, account);
                break;
            case R.id.top_right_textview:
                // The top-right menu always uses the team session type. Its items depend on the
                // permissions computed in initTopRightButton.
                showPopupMenu(this, v, account, SessionTypeEnum.Team);
                break;
            // 添加好友或聊天
            case R.id.bt_pass:
                // The primary button sends non-friends to the verification screen and opens a
                // one-to-one chat with friends, matching the label set by updateButtons.
                if (!isFriend) {
                    VerifyInfoActivity.startVerifyActivity(this, account);
                } else {
                    SessionHelper.startP2PSession(this, account);

                }
                break;
            // 拉黑
            case R.id.bt_ignore:
                showBlackOrReportMenu();
                break;
            case R.id.in_signature:
                // The signature row is editable only on the viewer's own profile. The editor
                // receives code 6 and the current signature text.
                if (NimUIKit.getAccount() != null) {
                    if (NimUIKit.getAccount().equals(account)) {
                        UserProfileEditActivity.startActivity(this, 6, signatureText.getText() != null ? signatureText.getText().toString() : null);
                    }
                }
                break;
        }
    }


    /**
     * 显示拉黑/取消拉黑与举报选项
     */
    private void showBlackOrReportMenu() {
        // The options are chosen from the button's current label. That label is set by
        // updateButtons and the two blacklist result callbacks, so it must stay exactly "拉黑/举报"
        // for the not-blocked state.
        List<String> list = new ArrayList<>();

        if (ignoreButton.getText().equals("拉黑/举报")) {
            list.add("拉黑");
            list.add("举报");
        } else {
            list.add("取消拉黑");
            list.add("举报");
        }
        list.add(getString(R.string.cancel_text));
        menuDialog = new MenuDialog(this, list, new MenuDialog.MenuDialogOnButtonClickListener() {
            private EasyAlertDialog dialog;

            @Override
            public void onButtonClick(String button) {
                switch (button) {
                    case "拉黑":
                        // Blocking asks for confirmation first. The presenter is called only from
                        // the OK action, and its result callback later relabels the button.
                        dialog = alertDialogHelper.createOkCancelDiolag(NewUserProfileActivity.this, "提示", "拉黑后你将无法接收到此人的会话消息", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doCancelAction() {
                                menuDialog.dismiss();
                            }

                            @Override
                            public void doOkAction() {
                                newUserProfilePresenter.addToBlackList(account);
                            }
                        });
                        dialog.show();
                        break;
                    case "取消拉黑":
                        newUserProfilePresenter.removeFromBlackList(account);
                        break;
                    case "举报":
                        ReportActivity.start(NewUserProfileActivity.this, account, null);
                        break;
                    default:
                        break;
                }
                // The menu is dismissed after any choice, including cancel and unknown labels.
                menuDialog.dismiss();
            }
        });

        menuDialog.show();
    }

    /**
     * 设置用户等级
     *
     * @param level
     */
    public void setMemberLevel(int level) {
        // The drawable is found by name, for example level 3 looks up "level_3". A level of -1
        // hides the badge instead.
        int drawableId = ResourceUtils.getDrawableId(this, "level_" + level);
        if (level != -1) {
            levelImage.setBackgroundResource(drawableId);
            levelImage.setVisibility(View.VISIBLE);
        } else {
            levelImage.setVisibility(View.GONE);
        }
    }

    // 获取个人在群的身份
    public void getSelfIdentity(String tid) {
        // Runs only with a team id and a logged-in viewer who is not the target. Otherwise the
        // permission flags keep their previous values, which start as false.
        if (tid != null && NimUIKit.getAccount() != null && !NimUIKit.getAccount().equals(account)) {
            TeamMember selfTeamMember = TeamDataCache.getInstance().getTeamMember(tid, NimUIKit.getAccount());
            if (selfTeamMember != null) {
                myTeamMemberType = selfTeamMember.getType();
            }
            TeamMember targetTeamMember = TeamDataCache.getInstance().getTeamMember(tid, account);
            if (targetTeamMember != null) {
                targetTeamMemberType = targetTeamMember.getType();
            }
            Team team = TeamDataCache.getInstance().getTeamById(tid);
            // && binds tighter than ||, so an owner can manage anyone, while a manager can manage
            // only a normal member. canSetManager and canRemoveMember also need a team type other
            // than 0 from TeamUtils, and canSetManager needs the owner role.
            canManageMember = myTeamMemberType == TeamMemberType.Owner || (myTeamMemberType == TeamMemberType.Manager && targetTeamMemberType == TeamMemberType.Normal);
            canSetManager = TeamUtils.getTeamType(team) != 0 && myTeamMemberType == TeamMemberType.Owner;
            canRemoveMember = TeamUtils.getTeamType(team) != 0 && (myTeamMemberType == TeamMemberType.Owner || myTeamMemberType == TeamMemberType.Manager && targetTeamMemberType == TeamMemberType.Normal);
        }

    }

    /**
     * 获取成员禁言状态
     *
     * @param isBan
     */
    @Override
    public void getBanInfo(boolean isBan) {
        // Only stores the state. The new title appears the next time the popup is rebuilt.
        isBanned = isBan;
    }

    /**
     * 设置管理员
     *
     * @param isManager
     */
    @Override
    public void setTeamManagerResult(boolean isManager) {
        // Stores the target's new manager state so the next popup offers the opposite action.
        isTeamOwnerOrManager = isManager;
    }

    /**
     * 移出群成功
     */
    @Override
    public void removeMemberResult() {
        // Returns RESULT_OK with both flags true and closes the page, so a caller that started it
        // for a result can update its member list.
        setResultData(account, true, true);
        finish();
    }

    /**
     * 拉黑成功
     */
    @Override
    public void addToBlackListResult() {
        // The label must match the text showBlackOrReportMenu checks, so the next menu offers to
        // unblock.
        ignoreButton.setText("已拉黑/举报");
    }

    /**
     * 取消拉黑成功
     */
    @Override
    public void removeFromBlackListResult() {
        ignoreButton.setText("拉黑/举报");
    }

}
