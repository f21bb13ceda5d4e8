/*
 * Second step of password recovery. It reads the phone from its arguments, runs a 60-second
 * countdown on the resend label and enables next once a code is typed. The typed code goes to
 * CheckCodePresenter. When the presenter reports a match through smsResult, ThirdStepFragment is
 * pushed with the mobile and code. Clicks use checkCodePresenter and mobile, which are set in
 * onActivityCreated.
 */
package com.zalnolix.im.loginim.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.iview.SmsView;
import com.zalnolix.im.presenter.CheckCodePresenter;
import com.zalnolix.im.view.ImTextWatcher;

/**
 * 找回密码，第二步
 */
public class SecondStepFragment extends AppFragment implements SmsView {

    private EditText codeEdit;
    private Button nextButton;
    private TextView remainTimeText;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_second_step_retrieve_password;
    }

    /**
     * The phone travels in the arguments Bundle under "mobile", so it survives the fragment being
     * recreated.
     */
    public static SecondStepFragment newInstance(final String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        SecondStepFragment fragment = new SecondStepFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        codeEdit = (EditText) view.findViewById(R.id.et_verification_code);
        nextButton = (Button) view.findViewById(R.id.next_step);
        nextButton.setOnClickListener(this);
        remainTimeText = (TextView) view.findViewById(R.id.remain_time);
        remainTimeText.setOnClickListener(this);
        view.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_step:
                // An empty or whitespace-only code is ignored without a message.
                if (!TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    progressShow();
                    checkCodePresenter.checkSMSCode(getActivity(), mobile, codeEdit.getText().toString().trim());
                }
                break;
            case R.id.remain_time:
                // The exact match holds only after onFinish, since ticks show text like "42秒".
                // Restarting reuses the same timer object.
                if (remainTimeText.getText().toString().equals("重新获取验证码")) {
                    checkCodePresenter.sendSMS(getActivity(), mobile);
                    countDownTimer.start();
                    // 重新设置文本颜色
                    if (isAdded()) {
                        remainTimeText.setTextColor(getResources().getColor(R.color.textcolor4));
                    }
                }
                break;
        }
    }

    private String mobile;
    private CheckCodePresenter checkCodePresenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, mobile stays null and is passed to the presenter as is.
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
        }
        startCountDown();

        // Next starts disabled. The watcher enables it on the first character but only swaps the
        // background when the field is emptied, so the empty check in onClick still guards the
        // request.
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.button_unpressed);
        codeEdit.requestFocus();
        codeEdit.addTextChangedListener(new ImTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.button_red_background);
                } else {
                    nextButton.setBackgroundResource(R.drawable.button_unpressed);
                }
            }
        });


        checkCodePresenter = new CheckCodePresenter();
        checkCodePresenter.attach(this);
    }

    private CountDownTimer countDownTimer;

    private void startCountDown() {
        // Runs 60 × 1000 ms with one-second ticks. Integer division shows 42500 ms left as "42秒".
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long l) {
                remainTimeText.setText(l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // The guards keep getResources() from being called on a detached fragment.
                if (getActivity() != null && isAdded()) {
                    nextButton.setEnabled(true);
                    remainTimeText.setText("重新获取验证码");
                    remainTimeText.setTextColor(getResources().getColor(R.color.textcolor4c9bff));
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks from writing to a view that no longer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void smsResult(boolean result, String mobile, String smsCode) {
        // Re-enables next whatever the result. The mobile and smsCode parameters, not the fields,
        // go to the third step.
        nextButton.setEnabled(true);
        if (result) {
            mActivity.addFragment(ThirdStepFragment.newInstance(
                    mobile, smsCode
            ));
        }
    }

    @Override
    public void sendSmsResult(boolean result) {
        nextButton.setEnabled(true);
    }
}
