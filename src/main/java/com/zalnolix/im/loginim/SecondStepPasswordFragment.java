/*
 * Handles the second recovery step: the user enters the SMS code sent to the mobile number passed
 * in by the first step. onCreateView finds the views, and onActivityCreated reads the "mobile"
 * argument, creates the progress dialog, starts a 60-second countdown and attaches the listeners.
 * When the countdown ends, the countdown label becomes a resend action that posts the number again
 * and restarts the timer. The next button posts the number and the code to the check endpoint. On
 * success it hands the number and the returned data to the host through back("third", ...), so the
 * host must set the interface before that point. onDestroyView cancels the timer.
 */
package com.zalnolix.im.loginim;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.testin.agent.TestinAgent;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.R;
import com.zalnolix.im.commoninterface.FragmentBackInterface;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;
import com.zalnolix.im.widget.LoadingProgress;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class SecondStepPasswordFragment extends Fragment {

	private EditText verificationCode;
	private LoadingProgress progress;
	/**
	 * Comes from the "mobile" argument and is used for both code checking and resending; it stays
	 * null when no arguments were given.
	 */
	private String mobile;
	private Button nextStep;
	private FragmentBackInterface fragmentBackInterface;
	private TextView remainText;
	/**
	 * Created in onActivityCreated, restarted by each resend and cancelled in onDestroyView.
	 */
	private CountDownTimer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainview = inflater.inflate(
				R.layout.layout_second_step_retrieve_password, container, false);
		findView(mainview);

		return mainview;
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops ticks from writing into views that belong to a destroyed view
		// hierarchy.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	private void findView(View view) {
		verificationCode = (EditText) view.findViewById(R.id.et_verification_code);
		nextStep = (Button) view.findViewById(R.id.next_step);
		remainText = (TextView) view.findViewById(R.id.remain_time);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The next-step listener reads progress only when clicked, which happens after progress is
		// assigned below.
		setListener();
		if (getArguments() != null) {
			this.mobile = getArguments().getString("mobile"); // 拿到上一步的手机号码
		}

		progress = new LoadingProgress(getActivity());

		// 60000 ms in total with 1000 ms ticks; onTick uses integer division, so 59400 ms
		// remaining shows as 59.
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				remainText.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// The fragment may have been detached by the time the countdown ends, and
				// getResources() throws on a fragment that is not added.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				nextStep.setEnabled(true);
				// The resend listener compares against this exact text, so changing it here means
				// changing it there too.
				remainText.setText("重新获取验证码");
				remainText.setTextColor(getResources().getColor(
						R.color.textcolor4c9bff));
			}
		};
		timer.start();

		// The button starts disabled, and typing or the countdown ending enables it.
		nextStep.setEnabled(false);
		nextStep.setBackgroundResource(R.drawable.button_unpressed);

		verificationCode.requestFocus();

		verificationCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty input enables the button; clearing the field changes only the
				// background, and the click handler still ignores empty input.
				if (s.length() > 0) {
					nextStep.setEnabled(true);
					nextStep.setBackgroundResource(R.drawable.button_red_background);
				} else {
					nextStep.setBackgroundResource(R.drawable.button_unpressed);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		remainText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label holds this text only after onFinish, so resending works only once the
				// countdown has run out; the restarted timer's ticks overwrite the label, which
				// blocks more taps until it finishes again.
				if (remainText.getText().toString().equals("重新获取验证码")) {
					sendSMS(mobile);
					timer.start();
					if (isAdded()) {
						remainText
								.setTextColor(getResources().getColor(R.color.textcolor4));
					}
				}
			}
		});
	}

	private void setListener() {
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input that is empty after trimming sends no request.
				if (!TextUtils.isEmpty(verificationCode.getText().toString().trim())) {
					progress.show(false); // 显示加载框
					checkSMSCode(); // 进行验证码校验
				}

			}
		});

	}

	public void setFragmentBackInterface(FragmentBackInterface fragmentBackInterface) {
		this.fragmentBackInterface = fragmentBackInterface;
	}

	/**
	 * 校验短信验证码
	 */
	private void checkSMSCode() {
		if (getActivity() == null) {
			return;
		}
		// The check endpoint takes the number as "mobile" and the trimmed code as "code".
		final HashMap<String, String> map = new HashMap<>();
		map.put("mobile", mobile);
		map.put("code", verificationCode.getText().toString().trim());
		TLog.log("第二步找回mobile"+mobile);
		
		ZalnolixHttpClient.post(getActivity(),
				"https://passport.example/api/user/forget/check-sms-vcode", map, new ZalnolixHttpResponse() {
					
					@Override
					public void onTgtInvalid(String content) {
						progress.dismiss();
						nextStep.setEnabled(true);
						ToastUtils.showShortToast(getActivity(), R.string.sms_code_fail);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String content,
							Throwable error) {
						if (getActivity() == null) {
							return;
						}
						progress.dismiss();
						nextStep.setEnabled(true);
						ToastUtils.showLongToast(getActivity(), R.string.sms_code_fail);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						// The body is parsed only for status 200.
						if (statusCode == 200) {
							BaseProtocol base = null;
							try {
								// A parse failure is reported to TestinAgent together with the raw
								// body; base stays null and the failure branch below runs.
								base = GsonUtils.gson.fromJson(content, BaseProtocol.class);
							} catch (JsonSyntaxException e) {
								TestinAgent.uploadException(getActivity(),
										"BaseModelImpl.loadData.content ->" + content, e);
							}
							if (base == null) {
								progress.dismiss();
								ToastUtils.showShortToast(getActivity(),
										R.string.sms_code_fail);
								return;
							}
							if (base.success) {
								if (getActivity() == null) {
									return;
								}
								nextStep.setEnabled(true);
								progress.dismiss();
								TLog.log("短信验证码成功");
								if (fragmentBackInterface != null) {
									// data is turned into a string and every double quote is
									// removed, so a quoted value such as "abc" arrives as abc; the
									// host passes it to the third step as its "data" argument.
									fragmentBackInterface.back(
											"third",
											mobile,
											base.data.toString().replace(
													"\"",""));
								}
							} else {
								progress.dismiss();
								ToastUtils.showShortToast(getActivity(),
										R.string.sms_code_fail);
							}
						}
					}
		});
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phoneNum 手机号码
	 */
	private void sendSMS(String phoneNum) {
		// The resend endpoint takes the number under the key "username", unlike the check request.
		if (getActivity() == null) {
			return;
		}
		progress.show(false);

		final HashMap<String, String> map = new HashMap<>();
		map.put("username", phoneNum);
		TLog.log("发送验证短信上传参数"+map.toString());

		ZalnolixHttpClient.post(
				getActivity(),
				"https://passport.example/api/user/forget/reSendSms", map,
				new ZalnolixHttpResponse() {

					@Override
					public void onTgtInvalid(String content) {
						progress.dismiss();
						ToastUtils.showLongToast(getActivity(), R.string.request_sms_code_fail);
						TLog.log("ontgtinvalid----------------"+content);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String content,
							Throwable error) {
						TLog.log(content+"_______________"+error.toString());
						if (getActivity() == null) {
							return;
						}
						nextStep.setEnabled(true);
						progress.dismiss();
						ToastUtils.showLongToast(getActivity(), R.string.request_sms_code_fail);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {

						// Dialog and toasts are touched only while the fragment still has an
						// activity.
						if (getActivity() != null) {
							progress.dismiss();
							if (statusCode == 200) {
								
								BaseProtocol base = null;
								try {
									base = GsonUtils.gson.fromJson(content, BaseProtocol.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								if (base == null) {
									TLog.log("base协议解析错误------------------"+content);
									ToastUtils.showShortToast(getActivity(), R.string.request_sms_code_fail);
								} else if (base.success) { // 发送短信成功
									// The server's msg is shown whether sending succeeded or
									// failed.
									ToastUtils.showShortToast(getActivity(), base.msg);
								} else {
									ToastUtils.showShortToast(getActivity(), base.msg);
								}

							}
						}

						// Runs for every successful HTTP callback, whatever the parse result.
						nextStep.setEnabled(true);
						
					}
				});
	}
}
