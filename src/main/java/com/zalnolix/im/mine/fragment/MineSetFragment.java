/*
 * Second step of a two-step profile setup: it shows the cached user's nickname, birthday, derived
 * constellation and avatar, lets the user edit them, and submits them through a change-user-info
 * presenter. When the activity is created, it fills the fields from the local user cache, asks a
 * detail presenter for server data (saved to the database in getSuccess) and starts a remote cache
 * refresh. Taps go through onClick to the avatar picker, the bounded birthday dialog, or
 * submission. The picked avatar comes back in onActivityResult and is kept as a bitmap in
 * headImage. A successful change re-fetches the remote info, then opens the main activity and
 * finishes the host.
 */
package com.zalnolix.im.mine.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.common.media.picker.PickImageHelper;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.UserInfoProtocol;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.iview.IGetUserInfoView;
import com.zalnolix.im.mine.iview.ChangeUserPropertyView;
import com.zalnolix.im.mine.presenter.ChangeUserInfoPresenter;
import com.zalnolix.im.presenter.UserInfoDetailPresenter;
import com.zalnolix.im.util.ConstellationUtil;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PictureUtil;
import com.zalnolix.im.util.ToolUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MineSetFragment extends AppFragment implements IGetUserInfoView, ChangeUserPropertyView {

    private CustomHeadImageView headImageView; //头像

    /**
     * Sex chosen on the previous step, read from the arguments; submitted as gender "1" when true
     * and "2" when false.
     */
    private boolean isMan;
    private EditText mineNewNickname; //昵称输入框
    private TextView birthdayTV; //生日显示
    private TextView xingzhuoTV;//星座显示
    /**
     * Together with month and day, this is the picker's starting date. Month is zero-based as in
     * Calendar, so 0 means January. All three are overwritten from the displayed birthday and from
     * each picked date.
     */
    private int year = 1992;// 默认年份
    private int month = 0;// 默认月份
    private int day = 1;// 默认日期
    private ChangeUserInfoPresenter changeUserInfoPresenter;
    /**
     * Bitmap decoded from the picked avatar file. It stays null until one is picked, and while
     * null the "photo" entry is left out of the submission.
     */
    private Bitmap headImage;
    /**
     * Request code passed to the image picker and matched in onActivityResult.
     */
    public final static int PICK_AVATAR_REQUEST = 14;
    /**
     * Avatar URL from the cache, used by submitUserInfo to decide whether the user still has to
     * pick an avatar.
     */
    private String currentHeadImageUrl = null;
    private UserInfoDetailPresenter userInfoDetailPresenter;

    /**
     * The flag is stored as a string argument, for example "true" from String.valueOf in the sex
     * step.
     */
    public static MineSetFragment newInstance(String isMan) {
        Bundle bundle = new Bundle();
        bundle.putString("is_man", isMan);
        MineSetFragment fragment = new MineSetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        getTopLayoutViewId(rootView);
        LinearLayout layoutBack = (LinearLayout) findId(rootView, R.id.top_layout_back);
        layoutBack.setOnClickListener(this);
        headImageView = (CustomHeadImageView) findId(rootView, R.id.iv_mine_user_head);
        headImageView.setOnClickListener(this);
        mineNewNickname = (EditText) findId(rootView, R.id.et_input_new_nickname);
        birthdayTV = (TextView) findId(rootView, R.id.tv_birthday);
        birthdayTV.setOnClickListener(this);
        xingzhuoTV = (TextView) findId(rootView, R.id.tv_constellation);
        topCenterText.setText("2/2");
        // Sets the confirm text and registers this fragment as its click listener.
        setRightText("确定", this);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_set_fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views bound in initView are already in place here, and loadUserInfo writes into them.
        loadUserInfo();
        initPresenter();
        // Makes the inherited loading progress non-cancelable.
        loadingProgress.setCancelable(false);
        if (getArguments() != null) {
            // newInstance stores the flag as a string
            isMan = Boolean.parseBoolean(getArguments().getString("is_man"));
        }


    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // Restores the confirm text and its listener each time the fragment is shown again
            // after being hidden.
            setRightText("确定", this);

        }
    }

    /**
     * 加载UserInfo信息
     */
    private void loadUserInfo() {
        // Reads only the local cache. If it returns null, the fields keep their layout contents
        // and the picker keeps the 1992, 0, 1 defaults.
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getName())) {
                mineNewNickname.setText(userInfo.getName());
                mineNewNickname.setSelectAllOnFocus(true);
            }
            String strBirth = userInfo.getBirthday();
            try {
                if (!TextUtils.isEmpty(strBirth)) {//如果生日不是空
                    birthdayTV.setText(strBirth);
                    xingzhuoTV.setText(ConstellationUtil.calculateConstellation(strBirth));

                } else {
                    // With no stored birthday, the field shows 1992-01-01, which matches the
                    // default year, month and day fields.
                    birthdayTV.setText("1992-01-01");
                    xingzhuoTV.setText(ConstellationUtil.calculateConstellation("1992-01-01"));

                }

                // Parses the displayed text back to seed the picker; for example "1995-07-20"
                // gives year 1995, month 6 (zero-based) and day 20. Any exception in this block is
                // only logged, and the defaults stay.
                Date date = TimeUtil.getDateFromFormatString(birthdayTV.getText().toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                if (date != null) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DATE);
                }
            } catch (Exception e) {
                LogUtils.d("设置完善信息的地方星座" + e.toString());
            }
            // submitUserInfo compares this URL with the default avatar address.
            currentHeadImageUrl = userInfo.getAvatar();
            if (currentHeadImageUrl != null) {
                ImageLoaderKit.dispaly(currentHeadImageUrl, headImageView);
            }

        }
        //加载服务器数据
        userInfoDetailPresenter = new UserInfoDetailPresenter();
        // The detail presenter reports back through getSuccess or getFail on this fragment.
        userInfoDetailPresenter.attach(this);
        userInfoDetailPresenter.getUserInfoIdentity(getActivity(), NimUIKit.getAccount());
        //刷新数据
        NimUserInfoCache.getInstance().getUserInfoFromRemote(NimUIKit.getAccount(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both presenters were attached in onActivityCreated and are detached together here.
        changeUserInfoPresenter.dettach();
        userInfoDetailPresenter.dettach();
    }

    /**
     * 初始化P层
     */
    private void initPresenter() {
        changeUserInfoPresenter = new ChangeUserInfoPresenter();
        changeUserInfoPresenter.attach(this);

    }


    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment has lost its activity are ignored.
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.top_layout_back:
                mActivity.onBackPressed();
                break;
            case R.id.top_right_textview:
                LogUtils.d("点击了确定，");
                submitUserInfo();
                break;
            case R.id.iv_mine_user_head:// 设置头像
                pickAvatar();
                break;
            case R.id.tv_birthday:
                showBirthdayPicker(); // 显示生日
                break;

            default:
                break;
        }
    }

    private void pickAvatar() {
        if (getActivity() == null) {
            return;
        }
        // Asks for a single image cropped to a 720x720 output. The result returns to
        // onActivityResult with PICK_AVATAR_REQUEST.
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = R.string.set_head_image;
        option.crop = true;
        option.multiSelect = false;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 720;
        PickImageHelper.pickImage(getActivity(), PICK_AVATAR_REQUEST, option);
    }

    /**
     * Checks the birthday, then the nickname, then the avatar, and shows only the first failing
     * message. The avatar check passes when a new bitmap was picked, or when the cached URL is
     * non-null and differs from the default avatar address.
     */
    private void submitUserInfo() {

        if (TextUtils.isEmpty(birthdayTV.getText())) {
            ToolUtils.toast("请选择生日");

        } else if (TextUtils.isEmpty(mineNewNickname.getText())) {
            ToolUtils.toast("请输入昵称");

        } else if ((currentHeadImageUrl == null || currentHeadImageUrl.equals("http://cdn1.avatars.example/picture/userphoto/default_B.jpg")) && headImage == null) {
            LogUtils.d("请设置头像---" + currentHeadImageUrl);
            ToolUtils.toast("请设置头像");

        } else {
            // With cached info, the map is built at once. Otherwise the info is fetched remotely
            // first, and submission goes ahead only for code 200 with a non-null result.
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
            if (userInfo != null) {
                HashMap<String, String> userInfoMap = buildUserInfoMap(userInfo);
                changeUserInfoPresenter.changeUserInfo(getActivity(), userInfoMap);
            } else {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(NimUIKit.getAccount(), new RequestCallbackWrapper<NimUserInfo>() {
                    @Override
                    public void onResult(int code, NimUserInfo result, Throwable exception) {
                        if (code == 200 && result != null) {
                            HashMap<String, String> userInfoMap = buildUserInfoMap(result);
                            changeUserInfoPresenter.changeUserInfo(getActivity(), userInfoMap);
                        } else {
                            ToolUtils.toast("信息提交失败");
                        }
                    }
                });
            }
        }

    }

    /**
     * Example: a cached name "Amy", input "Amy", woman and no new avatar give a map of birth plus
     * gender "2", with no name or photo entry.
     */
    private HashMap<String, String> buildUserInfoMap(NimUserInfo userInfo) {
        HashMap<String, String> params = new HashMap<>();
        // The birthday text is always sent. The name is sent when the cached name is null or
        // differs from the input.
        params.put("birth", birthdayTV.getText().toString());
        if (userInfo.getName() == null || !userInfo.getName().equals(mineNewNickname.getText().toString())) {
            params.put("name", mineNewNickname.getText().toString());
        }
        params.put("gender", isMan ? "1" : "2");
        if (headImage != null) {
            // The new avatar is sent as the bitmap encoded to a string by PictureUtil.
            params.put("photo", PictureUtil.bitmapToString(headImage));

        }
        return params;
    }

    /**
     * Opens the dialog at the current year, month and day. A picked date updates those fields, the
     * birthday text and the constellation, so reopening the dialog starts from the last pick.
     */
    private void showBirthdayPicker() {


        BoundedDatePickerDialog datePickerDialog = new BoundedDatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                        year = pickedYear;
                        month = pickedMonth;
                        day = pickedDay;
                        String text = TimeUtil.getFormatDatetime(year, month, day);
                        birthdayTV.setText(text);
                        xingzhuoTV.setText(ConstellationUtil.calculateConstellation(birthdayTV.getText()
                                .toString()));

                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Date dialog that keeps the year within minYear..maxYear (1900..2015 by default). When the
     * picker moves outside that range, it snaps back to the last accepted date. Its title is
     * fixed.
     */
    private class BoundedDatePickerDialog extends DatePickerDialog {

        private int maxYear = 2015;
        private int minYear = 1900;
        private int selectedYear;
        private int selectedMonth;
        private int selectedDay;

        public BoundedDatePickerDialog(Context context,
                                       OnDateSetListener callBack, int year, int monthOfYear,
                                       int dayOfMonth) {

            super(context, callBack, year, monthOfYear, dayOfMonth);
            // The starting date counts as the first accepted date for the snap-back.
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;

        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // Example: with the default bounds and a last accepted date of 1992, 0, 1, scrolling
            // to 2016 calls updateDate(1992, 0, 1). The selectedYear clamp matters only when the
            // starting year was already out of bounds; for example, 2020 becomes 2015.
            if (year < minYear || year > maxYear) {
                if (selectedYear > maxYear) {
                    selectedYear = maxYear;
                } else if (selectedYear < minYear) {
                    selectedYear = minYear;
                }
                updateDate(selectedYear, selectedMonth, selectedDay);
            } else {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
            }
        }

        public void setMaxYear(int maxYear) {
            this.maxYear = maxYear;
        }

        public void setMinYear(int minYear) {
            this.minYear = minYear;
        }

        @Override
        public void setTitle(CharSequence title) {
            // Whatever title is passed, the dialog shows the fixed birthday label.
            super.setTitle("生 日");
        }
    }


    @Override
    public void getSuccess(String result) {
        if (result != null) {
            try {
                // The server JSON is parsed into UserInfoProtocol, tagged with the current account
                // and saved locally. Parse errors show a toast and are reported through
                // CrashUtils.
                UserInfoProtocol userInfoProtocol = GsonUtils.gson.fromJson(result, UserInfoProtocol.class);
                if (userInfoProtocol != null) {
                    userInfoProtocol.account = NimUIKit.getAccount();
                    DbManagerHelper.saveUserDetail(userInfoProtocol);
                }
            } catch (Exception e) {
                ToolUtils.toast(R.string.label_parse_data_fail);
                CrashUtils.crash(e, "解析数据异常！");
            }
        } else {
            ToolUtils.toast("数据为空");
        }
    }

    /**
     * A failed detail request is not acted on.
     */
    @Override
    public void getFail(String error) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, and results that arrive with no activity, are dropped.
        if (resultCode != Activity.RESULT_OK || getActivity() == null) {
            return;
        }
        switch (requestCode) {
            case PICK_AVATAR_REQUEST:
                // A missing path or file leaves the previous avatar in place.
                String filePath = data.getStringExtra("file_path");
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        try {
                            // Replacing headImage makes the avatar check in submitUserInfo pass
                            // and adds "photo" to the next submission.
                            headImage = BitmapFactory.decodeFile(filePath);
                            headImageView.setImageBitmap(headImage);
                        } catch (Exception e) {
                            CrashUtils.crash(e, "图片解析异常！");
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void changePropertyResult(boolean result) {
        // On success, the remote info is re-fetched before leaving. The callback then opens the
        // main activity whatever the fetch returned, unless the activity is gone by then.
        if (result && getActivity() != null) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(NimUIKit.getAccount(), new RequestCallbackWrapper<NimUserInfo>() {
                @Override
                public void onResult(int code, NimUserInfo result, Throwable exception) {
                    if (getActivity() != null) {
                        if (result != null) {
                            LogUtils.d("检查客户端数据更新内：" + result.getName() + result.getBirthday() + result.getAvatar() + result.getGenderEnum());
                        }
                        MainActivity.start(getActivity());
                        getActivity().finish();

                    }
                }
            });
        } else {
            ToolUtils.toast("信息提交失败");
        }
    }
}
