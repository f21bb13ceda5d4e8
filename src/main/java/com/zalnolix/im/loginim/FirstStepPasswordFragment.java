/*
 * Runs the first step of password recovery. On start it requests a captcha image under a fresh
 * random UUID key and shows it, and tapping the image fetches a new one. When Next is tapped,
 * validate checks the phone and the typed code, then sendSMS posts the phone, the key and the
 * code. A parsed successful reply tells the registered FragmentBackInterface to move to "second"
 * with the phone number. vifyKey is shared state between the image request and the SMS request,
 * and nextStep stays disabled while the SMS request is in flight.
 */
package com.zalnolix.im.loginim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.R;
import com.zalnolix.im.commoninterface.FragmentBackInterface;
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;
import com.zalnolix.im.widget.LoadingProgress;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.UUID;

/**
 * 找回密码的第一步
 *
 */
public class FirstStepPasswordFragment extends Fragment {

	private Button nextStep;//下一步
	private EditText verificationCode;//验证码
	private ImageView verificationImg;//图片验证码
	private EditText telephone;//手机号
	/**
	 * Each getImageVify call replaces this value, and sendSMS sends whatever value is current when
	 * Next is tapped.
	 */
	private String vifyKey;//图片验证码的key，发送短信时需要
	private FragmentBackInterface fragmentBackInterface;
	/**
	 * Created in onActivityCreated or lazily in reGetImageVify. The image callbacks null-check it,
	 * but sendSMS assumes it already exists.
	 */
	private LoadingProgress progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainview = inflater.inflate(R.layout.layout_retrieve_password, container, false);
		findView(mainview);
		return mainview;
	}

	/**
	 * Must run before setListener, because the listeners attach to these views; onCreateView runs
	 * before onActivityCreated.
	 */
	private void findView(View view) {
		telephone = (EditText) view.findViewById(R.id.et_telephone);
		verificationCode = (EditText) view.findViewById(R.id.verification_code);
		verificationImg = (ImageView) view.findViewById(R.id.verification_code_img);
		nextStep = (Button) view.findViewById(R.id.next_step);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setListener and getImageVify both depend on the views found in onCreateView, so they are
		// called here rather than earlier.
		super.onActivityCreated(savedInstanceState);
		//设置监听
		setListener();
		//进度条初始化
		progress = new LoadingProgress(getActivity());
		//得到图片验证码
		getImageVify();
	}

	private void setListener() {
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//验证手机号,及图片验证码
				if (validate()){
					// Disabling the button stops a double tap from sending two SMS requests; the
					// sendSMS callbacks enable it again.
					nextStep.setEnabled(false);
					//发送短信，跳到第二步
					sendSMS(telephone.getText().toString().trim(),vifyKey,verificationCode.getText().toString().trim());
				}
			}
		});

		//图片请求
		verificationImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageVify();
			}
		});
	}

	/**
	 * 重新获取验证码
	 */
	public void reGetImageVify() {
		// Lets the user submit again with the new code. The dialog is shown only if it is not
		// already up.
		nextStep.setEnabled(true);
		if(progress == null){//progress可能还未初始化
			progress = new LoadingProgress(getActivity());
		}
		if(!progress.isShowing()){
			progress.setMessage("\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
			progress.show();
		}
		getImageVify();
	}

	public void setFragmentBackInterface(FragmentBackInterface fragmentBackInterface) {
		this.fragmentBackInterface = fragmentBackInterface;
	}

	/**
	 * 得到图片验证码
	 */
	public void getImageVify() {
		// The key is replaced even when no activity is attached, in which case no image is
		// requested for it.
		vifyKey = UUID.randomUUID().toString();
		if(getActivity()!=null){
			// Blocks taps on the image, and so overlapping image requests, until a callback
			// enables it again.
			verificationImg.setEnabled(false);
			HashMap<String, String> params = new HashMap<>();
			//随机生成的key
			params.put("key", vifyKey);
			//验证码图片的宽度
			params.put("width", "100");
			//验证码图片的高度
			params.put("height", "36");
			//验证码字符串长度
			params.put("len", "4");
			//验证码来源
			params.put("source","1");
			params.put("time", "3600");

			verificationImg.setEnabled(false);
			TLog.log("\u83b7\u53d6\u56fe\u7247\u9a8c\u8bc1\u4e0a\u4f20\u53c2\u6570" + params.toString());
			ZalnolixHttpClient.post(getActivity(), "http://msg.company.example/v1/img/vcode", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The reply may arrive after the fragment has detached; this check skips all
					// UI work in that case.
					if(getActivity()!=null){
						if (progress != null && progress.isShowing())
							progress.hide();
						verificationImg.setEnabled(true);
						// Only a 200 response is decoded; any other success status shows the
						// failure toast.
						if (statusCode == 200) {
							try {
								Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
								verificationImg.setImageBitmap(bitmap);
							} catch (Exception | OutOfMemoryError e) {
								ToastUtils.showLongToast(getActivity(), R.string.get_pic_code_fail);
							}
						} else {
							ToastUtils.showLongToast(getActivity(), R.string.get_pic_code_fail);
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(getActivity()!=null){
						if (progress != null && progress.isShowing())
							progress.hide();
						verificationImg.setEnabled(true);
						ToastUtils.showLongToast(getActivity(), R.string.get_pic_code_fail);
					}
				}
			});
		}
	}

	/**
	 * 校验手机号及验证码
	 * @return 是否通过校验
	 */
	private boolean validate() {
		// Checks run in order: empty phone, phone format through CheckUtils, then empty code. The
		// first check that fails shows its toast and returns false.
		String num = telephone.getText().toString().trim();
		String code = verificationCode.getText().toString().trim();

		// The value is trimmed first, so a phone field holding only spaces counts as empty.
		if (num.equals("")) {
			ToastUtils.showShortToast(getActivity(), "\u8bf7\u586b\u5199\u624b\u673a\u53f7\uff01");
			return false;
		}
		if (!CheckUtils.checkMobile(num)) {
			ToastUtils.showShortToast(getActivity(), "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\uff01");
			return false;
		}

		// Only presence is checked here; the code's length and content are left to the server.
		if (TextUtils.isEmpty(code)){
			ToastUtils.showShortToast(getActivity(), "\u8bf7\u586b\u5199\u9a8c\u8bc1\u7801\uff01");
			return false;
		}
		return true;
	}

	/**
	 * 发送短信
	 * @param phoneNum 手机号
	 * @param imgVCodeKey 图片验证码的key
	 * @param code 验证码
	 */
	private void sendSMS(String phoneNum,String imgVCodeKey,String code) {
		if(getActivity()!=null){
			// Relies on progress having been created in onActivityCreated.
			progress.show(false);
			HashMap<String, String> map = new HashMap<>();
			//手机号
			map.put("username", phoneNum);
			//图片验证码的key
			map.put("imgVCodeKey", imgVCodeKey);
			//验证码
			map.put("imgVCode", code);

			TLog.log("\u53d1\u9001\u9a8c\u8bc1\u77ed\u4fe1\u4e0a\u4f20\u53c2\u6570" + map.toString());
			ZalnolixHttpClient.post(getActivity(), "https://passport.company.example/api/user/forget/sendSms", map, new ZalnolixHttpResponse() {
				@Override
				public void onTgtInvalid(String message) {
					// Handled like a failure: the button is enabled again, the dialog is dismissed
					// and the SMS failure toast is shown.
					nextStep.setEnabled(true);
					progress.dismiss();
					ToastUtils.showLongToast(getActivity(), R.string.request_sms_code_fail);
					TLog.log("ontgtinvalid----------------"+message);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if(getActivity()!=null){
						nextStep.setEnabled(true);
						progress.dismiss();
						ToastUtils.showLongToast(getActivity(), R.string.request_sms_code_fail);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					TLog.log("\u7b2c\u4e00\u6b65\u56de\u8c03" + responseString);

					// A non-200 status or a detached fragment skips parsing, but the button is
					// still enabled again below.
					if(getActivity()!=null && statusCode == 200){
						BaseProtocol baseProtocol = null;
						try {
							// Malformed JSON is caught, and Gson returns null for an empty body.
							// Either way baseProtocol stays null and the generic failure branch
							// runs.
							baseProtocol = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (baseProtocol != null) {
							if (baseProtocol.success) {
								progress.dismiss();
								TLog.log("\u56fe\u7247\u9a8c\u8bc1\u6210\u529f" + responseString);
								if (fragmentBackInterface != null) {
									// Hands off the trimmed phone number to the second step. No
									// toast is shown on success.
									fragmentBackInterface.back("second", telephone.getText().toString().trim(), null);
								}
							} else {
								progress.dismiss();
								// Shows the server's own message when it reports failure.
								ToastUtils.showShortToast(getActivity(), baseProtocol.msg);
							}
						} else {
							progress.dismiss();
							TLog.log("base\u534f\u8bae\u89e3\u6790\u9519\u8bef------------------" + responseString);
							ToastUtils.showShortToast(getActivity(), R.string.request_sms_code_fail);
						}
					}

					// Runs on every path through onSuccess, including a detached fragment or a
					// non-200 status.
					nextStep.setEnabled(true);
				}
			});
		}

	}
}
