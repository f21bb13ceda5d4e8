package com.zalnolix.im.contact.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.imageview.HeadImageView;
import com.zalnolix.im.contact.presenter.MyProfilePresenter;
import com.zalnolix.im.contact.viewinterface.MyProfileViewIml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 我的资料：头像、昵称、生日、签名、行业
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PICK_IMAGE = 1;

    private HeadImageView headImage;
    private TextView nicknameText;
    private TextView birthdayText;
    private TextView signatureText;
    private TextView industryText;
    private MyProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_activity);
        setTitle("个人信息");
        headImage = (HeadImageView) findViewById(R.id.my_profile_head);
        nicknameText = (TextView) findViewById(R.id.my_profile_nickname);
        birthdayText = (TextView) findViewById(R.id.my_profile_birthday);
        signatureText = (TextView) findViewById(R.id.my_profile_signature);
        industryText = (TextView) findViewById(R.id.my_profile_industry);
        for (int id : new int[]{R.id.ll_profile_head, R.id.ll_profile_nickname, R.id.ll_profile_birthday,
                R.id.ll_profile_signature, R.id.ll_profile_industry}) {
            findViewById(id).setOnClickListener(this);
        }
        presenter = new MyProfilePresenter();
        presenter.attach(new MyProfileViewIml() {
            @Override
            public void changeHeadResult(boolean isSuccess) {
                updateUI();
            }

            @Override
            public void changeBirthdayResult(String birthday) {
                birthdayText.setText(birthday);
            }

            @Override
            public void getIndustryListResult(List<String> industries) {
                showIndustryDialog(industries);
            }

            @Override
            public void changeIndustryResult(boolean isChange, String industry) {
                if (isChange) {
                    industryText.setText(industry);
                }
            }

            @Override
            public void progressShow() {
                MyProfileActivity.this.progressShow();
            }

            @Override
            public void progressDismiss() {
                MyProfileActivity.this.progressDismiss();
            }

            @Override
            public void tgtInvalid(String msg) {
                showLoginOther(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        String account = NimUIKit.getAccount();
        headImage.loadBuddyAvatar(account);
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        nicknameText.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        if (user != null) {
            birthdayText.setText(user.getBirthday());
            signatureText.setText(user.getSignature());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_profile_head:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.ll_profile_nickname:
                UserProfileEditActivity.startActivity(this, UserProfileEditActivity.KEY_NICKNAME, nicknameText.getText().toString());
                break;
            case R.id.ll_profile_birthday:
                showBirthdayDialog();
                break;
            case R.id.ll_profile_signature:
                UserProfileEditActivity.startActivity(this, UserProfileEditActivity.KEY_SIGNATURE, signatureText.getText().toString());
                break;
            case R.id.ll_profile_industry:
                presenter.requestIndustryList(this);
                break;
        }
    }

    private void showBirthdayDialog() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                presenter.changeBirthday(UserInfoFieldEnum.BIRTHDAY,
                        String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR) - 20, 0, 1).show();
    }

    private void showIndustryDialog(final List<String> industries) {
        if (industries == null || industries.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("选择行业")
                .setItems(industries.toArray(new String[industries.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.changeIndustry(MyProfileActivity.this, industries.get(which));
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                presenter.updateHead(file.getAbsolutePath());
            }
        }
    }

    private File copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            LogUtils.d("copy picked image failed: " + e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.dettach();
        super.onDestroy();
    }
}
