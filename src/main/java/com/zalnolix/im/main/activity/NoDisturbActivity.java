package com.zalnolix.im.main.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.widget.SwitchButton;

/**
 * 勿扰模式：开关和起止时间，点"完成"后把结果交回设置页
 */
public class NoDisturbActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_ISCHECKED = "EXTRA_ISCHECKED";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "EXTRA_END_TIME";
    private static final String EXTRA_CONFIG = "EXTRA_CONFIG";
    private static final String EXTRA_DOWN_TIME_TEXT = "EXTRA_DOWN_TIME_TEXT";

    private SwitchButton toggle;
    private View timeLayout;
    private TextView startTimeText;
    private TextView endTimeText;

    public static void startActivityForResult(Activity activity, StatusBarNotificationConfig config, String downTimeText, int requestCode) {
        Intent intent = new Intent(activity, NoDisturbActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_DOWN_TIME_TEXT, downTimeText);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_disturb_activity);
        findViewId();
        setTitle(R.string.no_disturb);
        setHintText("设置");
        setRightText("完成", this);
        toggle = findId(R.id.no_disturb_toggle);
        timeLayout = findId(R.id.no_disturb_time_layout);
        startTimeText = findId(R.id.no_disturb_start_time);
        endTimeText = findId(R.id.no_disturb_end_time);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        StatusBarNotificationConfig config = (StatusBarNotificationConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        boolean on = config != null && config.downTimeToggle;
        startTimeText.setText(config != null && config.downTimeBegin != null ? config.downTimeBegin : "22:00");
        endTimeText.setText(config != null && config.downTimeEnd != null ? config.downTimeEnd : "08:00");
        toggle.setCheck(on);
        timeLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        toggle.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                timeLayout.setVisibility(checkState ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_disturb_start_time || v.getId() == R.id.no_disturb_end_time) {
            pickTime((TextView) v);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ISCHECKED, toggle.isChoose());
            data.putExtra(EXTRA_START_TIME, startTimeText.getText().toString());
            data.putExtra(EXTRA_END_TIME, endTimeText.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void pickTime(final TextView timeView) {
        String[] time = timeView.getText().toString().split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timeView.setText(String.format("%02d:%02d", hourOfDay, minute));
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
    }
}
