/*
 * Shows the signed-in user's profile header (avatar, name, age, constellation and gender icon), a
 * member-level icon and hint badges, and turns taps on its rows into activity launches.
 * onCreateView inflates the layout into rootView, onActivityCreated looks up the child views, and
 * onResume (also run by onHiddenChanged) fills them from the user-info cache, a remote fetch and
 * stored preferences. The preference keys "is_sign", "sign_date" and "is_take_task" are shared:
 * isTaskAvailable reads them to show the task hint, and a tap on the task row writes
 * "is_take_task" so that hint goes away.
 */
package com.zalnolix.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MySugarBowlActivity;
import com.zalnolix.im.activity.NewMyAccountActivity;
import com.zalnolix.im.activity.SettingActivity;
import com.zalnolix.im.activity.SignActivity;
import com.zalnolix.im.activity.SugarFragmentActivity;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.contact.activity.MyProfileActivity;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.ConstellationUtil;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.DateHelper;
import com.zalnolix.im.util.LayoutViewUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ResourceUtils;
import com.zalnolix.im.util.StartAppUtils;
import com.zalnolix.im.util.UserInfoUtils;
import com.zalnolix.im.view.RoundImageView;
import com.zalnolix.im.zxing.ImageLoaderOptionUtils;

import java.util.Calendar;

/**
 * 主页面fragment
 *
 */
public class CustomMainSettingsFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = CustomMainSettingsFragment.class.getSimpleName();

    /**
     * Holds the inflated layout from onCreateView; initViews reads every child view through it, so
     * it must be set before initViews runs.
     */
    private View rootView;
    private TextView userName;
    private RoundImageView headImage; // 头像
    /**
     * 会员等级
     */
    private ImageView memberLevelIcon;
    /**
     * 提示 我的签到
     */
    private ImageView signHintIcon;
    /**
     * 提示 我的账户
     */
    private ImageView accountHintIcon;
    /**
     * 我的有糖 任务栏 提示
     */
    private ImageView taskHintIcon;
    /**
     * 我的有糖 任务栏 任务提示
     */
    private TextView taskHintText;

    private ImageView sexIcon; // 性别
    private TextView ageText, constellationText; // 年龄，星座

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_settings_layout,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view fields are bound here, before the first onResume, which uses them without null
        // checks.
        initViews();
    }

    /**
     * Uses the cached user info when there is one and binds it at once; otherwise it asks the
     * server and binds only when the callback gets code 200 with a non-null result. If there is no
     * account, it only logs and the header keeps its previous values.
     */
    private void loadUserInfo() {

        String account = DemoCache.getAccount();
        if (account != null) {
            NimUserInfo info = NimUserInfoCache.getInstance()
                    .getUserInfo(account);

            if (info != null) {
                bindUserInfo(info);
            } else {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account,
                        new RequestCallbackWrapper() {
                            @Override
                            public void onResult(int code, Object result,
                                                 Throwable exception) {
                                // The generic callback result is cast to NimUserInfo before it
                                // goes to the typed handler below.
                                onUserInfoResult(code, (NimUserInfo) result,
                                        exception);
                            }

                            public void onUserInfoResult(int code,
                                                         NimUserInfo result, Throwable exception) {
                                if (code == 200 && result != null) {
                                    bindUserInfo(result);
                                }
                            }
                        });
            }
        } else {
            LogUtils.d("account null");
        }
    }

    /**
     * Fills the avatar, constellation, age and gender icon from one user record. Any exception
     * inside the try stops the rest of the binding, so fields after the failing one keep their old
     * values.
     */
    private void bindUserInfo(NimUserInfo result) {
        // 程序第一次启动，可能图片框架还没初始化,如果未初始化，则重新进行初始化
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance()
                    .init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
        ImageLoaderKit.dispaly(result.getAvatar(), headImage, ImageLoaderOptionUtils.displayImageOptions);
        try {
            String myBir = result.getBirthday();
            if (myBir != null) {
                constellationText.setText(ConstellationUtil
                        .calculateConstellation(myBir));
                // Strings of five characters or fewer skip the age but still set the constellation
                // above. Otherwise the first four characters are parsed as the birth year.
                // Non-digit characters there make parseInt throw, and the catch below handles
                // that.
                if (myBir.length() > 5) {
                    String y = myBir.substring(0, 4);
                    int age = Integer.parseInt(y);
                    // The age is the current calendar year minus the birth year, so month and day
                    // are ignored.
                    ageText.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age) + "岁");
                }
            }

            if (result.getGenderEnum() == GenderEnum.MALE) {
                sexIcon.setImageResource(R.drawable.sex_man_icon);
                sexIcon.setVisibility(View.VISIBLE);
            } else if (result.getGenderEnum() == GenderEnum.FEMALE) {
                sexIcon.setImageResource(R.drawable.sex_woman_icon);
                sexIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the icon's space in the layout when the gender is
                // neither male nor female.
                sexIcon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // The error is reported only while the fragment is attached to an activity; when it is
            // detached, the exception is swallowed.
            if (getActivity() != null) {
                CrashUtils.crash(e, "解析用户信息数据异常！");
            }
        }
    }

    /**
     * 今日有没有任务
     */
    private boolean isTaskAvailable() {
        // Stays false when the fragment is detached. Otherwise it is true only when the user
        // signed in today and the task row has not been tapped today. All comparisons use the date
        // string from DateHelper.getTime().
        boolean flag = false;
        if (getActivity() != null) {
            boolean is_sign = PreUtils.getBoolean("is_sign", false);
            String sign_date = PreUtils.getString("sign_date", "");
            flag = is_sign && sign_date.equals(DateHelper.getTime())
                    && !PreUtils.getString("is_take_task", "").equals(DateHelper.getTime());
        }
        return flag;
    }

    public void setMemberLevel() {
        if (getActivity() != null) {
            int level = PreUtils.getInt("level", -1);
            // The drawable is looked up by name, so a stored level of 3 resolves the resource
            // named "level_3".
            String _level = "level_" + level;
            int drawable = ResourceUtils.getDrawableId(getActivity(), _level);
            // A stored level of -1, the default when no level is saved, hides the icon, and the
            // looked-up id is not used.
            if (level != -1) {
                memberLevelIcon.setImageResource(drawable);
                memberLevelIcon.setVisibility(View.VISIBLE);
            } else {
                memberLevelIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The remote fetch has no callback. The cache read on the next line returns whatever is
        // already cached, which may come from before this fetch.
        NimUserInfoCache.getInstance().getUserInfoFromRemote(
                NimUIKit.getAccount(), null);
        NimUserInfo info = NimUserInfoCache.getInstance()
                .getUserInfo(NimUIKit.getAccount());
        if (null != info) {
            UserInfoUtils.isInfoIntact(info);
        }
        loadUserInfo();

        // Non-VIP users always get the fixed normal-level image. VIP users get the level stored in
        // preferences.
        if (PreUtils.getBoolean("is_vip", false)) {
            setMemberLevel();
        } else {
            memberLevelIcon.setImageResource(R.drawable.level_nomal);
        }

        if (getActivity() != null) {
            boolean hinted = Preferences.getBoolean("hinted");
            // The sign hint stays visible until the sign row is tapped, which stores "hinted" as
            // true.
            signHintIcon.setVisibility(hinted ? View.GONE : View.VISIBLE);
            boolean hintedMyaccount = Preferences.getBoolean("hinted_myaccount");
            accountHintIcon.setVisibility(hintedMyaccount ? View.GONE : View.VISIBLE);
            ImageLoaderKit.dispaly(UserInfoHelper.getAvatarUrl(NimUIKit.getAccount()), headImage);
            userName.setText(UserInfoHelper.getUserName(NimUIKit.getAccount()));
        }
        // Both task hint views use the same test. Any change to isTaskAvailable affects the icon
        // and the text together.
        taskHintIcon.setVisibility(isTaskAvailable() ? View.VISIBLE : View.GONE);
        taskHintText.setVisibility(isTaskAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A fragment toggled with show/hide gets no onResume from the system, so the refresh
            // runs here when the fragment becomes visible again.
            onResume();
        }
    }

    private void initViews() {
        memberLevelIcon = (ImageView) rootView.findViewById(R.id.iv_member_Level);
        signHintIcon = (ImageView) rootView.findViewById(R.id.iv_hint_my_sign);
        accountHintIcon = (ImageView) rootView.findViewById(R.id.iv_hint_my_account);
        sexIcon = (ImageView) findId(R.id.iv_sex);
        ageText = (TextView) findId(R.id.tv_age);
        constellationText = (TextView) findId(R.id.tv_constellation);
        userName = (TextView) rootView.findViewById(R.id.tv_user_name);
        headImage = (RoundImageView) rootView.findViewById(R.id.riv_head_img_setting);
        rootView.findViewById(R.id.setting_head_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_sugar_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_setting_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_assert_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_sign_layout).setOnClickListener(this);
        // The helper is given this fragment as listener, so taps on this row reach onClick as
        // my_zalnolix_layout.
        LinearLayout llZalnolix = LayoutViewUtils.setSettingLayoutItemView(rootView, R.id.my_zalnolix_layout, R.drawable.my_zalnolix_img, "我的有糖", this);
        // These hint views are looked up inside the row the helper returns, not across the whole
        // root view.
        taskHintIcon = (ImageView) llZalnolix.findViewById(R.id.iv_hint);
        taskHintText = (TextView) llZalnolix.findViewById(R.id.tv_hint);
        llZalnolix.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.my_push_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All taps are ignored while the fragment is detached, because each branch needs the
        // activity for its Intent.
        if (getActivity() != null) {
            switch (v.getId()) {

                case R.id.setting_head_layout:
                    startActivity(new Intent(getActivity(),
                            MyProfileActivity.class));
                    break;
                case R.id.my_sugar_layout:
                    // The flag is stored as the string "true", not as a boolean. Any other value,
                    // including a missing key, opens the other activity.
                    if (PreUtils.getString("haseqt", "false").equals("true")) {
                        startActivity(new Intent(getActivity(),
                                SugarFragmentActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(),
                                MySugarBowlActivity.class));
                    }
                    break;
                case R.id.my_sign_layout:
                    try {
                        // The flag is saved before the launch, so the sign hint is gone when
                        // onResume runs on return. If saving fails, the error is reported and the
                        // activity still opens.
                        Preferences.saveBoolean("hinted", true);
                    } catch (Exception e) {
                        CrashUtils.crash(e, "保存键值到SharedPreferences异常！");
                    }
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    break;
                case R.id.my_assert_layout:
                    startActivity(new Intent(getActivity(),
                            NewMyAccountActivity.class));
                    break;
                case R.id.my_setting_layout:
                    startActivity(new Intent(getActivity(),
                            SettingActivity.class));
                    break;
                case R.id.my_zalnolix_layout:
                    // The date is recorded only after today's sign-in. That makes isTaskAvailable
                    // false for the rest of the day, so the task hint hides on the next onResume.
                    // A tap before signing in changes nothing.
                    if (isSignedToday()) {
                        PreUtils.setString("is_take_task", DateHelper.getTime());
                    }

                    StartAppUtils.startZalnolixAPP(getActivity(), "com.zalnolix", "http://api.vendor.example/v1/version/android", "SUGARAPP");
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * 今日是否已签到
     */
    private boolean isSignedToday() {
        // Uses the same sign-in test as isTaskAvailable but without the attached-activity check.
        boolean is_sign = PreUtils.getBoolean("is_sign", false);
        String sign_date = PreUtils.getString("sign_date", "");
        return is_sign && sign_date.equals(DateHelper.getTime());
    }
}
