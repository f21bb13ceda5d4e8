/*
 * Collects and confirms a new password as the last step of a password recovery flow, then posts it
 * with the phone number and identity key taken from the fragment arguments. Views are bound in
 * onCreateView, and listeners, the progress dialog and the arguments are set up in
 * onActivityCreated, so arguments must be supplied before the fragment is attached. The next-step
 * button runs validate, then shows progress and disables itself before recoverPassword posts; the
 * response callbacks restore the button and dismiss progress on the paths they handle. A reported
 * success opens LoginActivity and finishes the host activity.
 */
package com.zalnolix.im.loginim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.zalnolix.im.util.CheckUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.http.ZalnolixHttpResponse;
import com.zalnolix.im.widget.LoadingProgress;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class ThirdStepPasswordFragment extends Fragment
{
	
	private EditText newPassword, configPassword;          //新密码和确认密码
	private Button nextStep;                          //下一步
	private TextView showPassword;                    // 显示密码
	private String mobile, idenkey;                   //手机号，身份验证key
	/**
	 * False while the new password is shown in plain text, which matches the initial
	 * transformation set in onActivityCreated; each show-password click flips it.
	 */
	private boolean isHindden;                        //密码是否隐藏
	private LoadingProgress progress;
	private FragmentBackInterface fragmentBackInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainview = inflater.inflate(R.layout.layout_third_step_retrieve_password, container, false);
		findView(mainview);
		return mainview;
	}

	/**
	 * 查找控件
	 * @param view
	 */
	private void findView(View view)
	{
		newPassword = (EditText) view.findViewById(R.id.et_new_passowrd);
		configPassword = (EditText) view.findViewById(R.id.et_config_new_password);
		nextStep = (Button) view.findViewById(R.id.next_step);
		showPassword = (TextView) view.findViewById(R.id.tv_show_password);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setListener();
		progress=new LoadingProgress(getActivity());
		// Without arguments, mobile and idenkey stay null and go into the request map as null
		// values.
		if (getArguments()!=null)
		{
			mobile=getArguments().getString("mobile");
			idenkey=getArguments().getString("data");
			TLog.log("第三部获取的key"+idenkey);
		}
		// Starts with the new password visible, consistent with isHindden being false; only this
		// field is toggled, and configPassword keeps its layout-defined input type.
		newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 明文显示
		newPassword.requestFocus();
	}

	/**
	 * 设置监听
	 */
	private void setListener()
	{
		showPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The branch uses the state before the flip below: if the text is currently shown
				// it is masked and the icon turns gray, otherwise it is revealed and the icon
				// takes the accent color.
				if (!isHindden)
				{// 隐藏密码
					newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPassword.setText(R.string.iconfontnew_attention);
					showPassword.setTextColor(getResources().getColor(R.color.gray_cccccc));
				} else
				{// 显示密码
					newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPassword.setText(R.string.iconfontnew_attention_fill);
					showPassword.setTextColor(getResources().getColor(R.color.textcolor_fd4876));
				}
				isHindden = !isHindden;
				newPassword.postInvalidate();
				// Puts the cursor after the last character so that, after the transformation
				// change, typing continues at the end of the text.
				CharSequence charSequence = newPassword.getText();
				if (charSequence instanceof Spannable)
				{
					Spannable spannable = (Spannable) charSequence;
					Selection.setSelection(spannable, charSequence.length());
				}
			}
		});
		nextStep.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button stays disabled while the request is in flight, so repeated taps
				// cannot send duplicate requests; the trimmed text sent is the same value validate
				// checked.
				if (validate())
				{
					progress.show(false);
					nextStep.setEnabled(false);
					recoverPassword(mobile,idenkey,newPassword.getText().toString().trim());
				}

			}
		});
	}

	public void setFragmentBackInterface(FragmentBackInterface fragmentBackInterface)
	{
		this.fragmentBackInterface = fragmentBackInterface;
	}

	/**
	 * Checks run in order and only the first failing one shows its toast; it returns true only
	 * when both fields are non-empty after trimming, the new one passes CheckUtils.checkPass and
	 * both are equal, so "abc123" and "abc123 " count as a match.
	 */
	public boolean validate()
	{

		boolean valid = false;
		String pwd = newPassword.getText().toString().trim();
		String cPwd = configPassword.getText().toString().trim();

		if (pwd.equals(""))
		{
			ToastUtils.showShortToast(getActivity(),"请输入密码！");
		}
		else if (!CheckUtils.checkPass(pwd))
		{
			ToastUtils.showShortToast(getActivity(),"密码长度为6~18位且不能有汉字或空格！");
		} 
		else if (cPwd.equals(""))
		{
			ToastUtils.showShortToast(getActivity(),"请确认密码！");
		} 
		else if (!pwd.equals(cPwd))
		{
			ToastUtils.showShortToast(getActivity(),"两次的密码不一致，请重新输入！");
		} 
		else
		{
			valid = true;
		}
		return valid;
		
	}
	
	/**
	 * 找回密码
	 * @param mobile
	 * @param idenkey
	 * @param password
	 */
	private void recoverPassword(String mobile,String idenkey,String password)
	{
		// Skips the request when detached, because the activity serves both as the HTTP context
		// and as the toast host.
		if (getActivity()!=null)
		{
			HashMap<String, String> map=new HashMap<>();
			map.put("mobile", mobile);
			map.put("idenKey",idenkey);

			map.put("password",password);
			TLog.log("mobile"+mobile);
			TLog.log("idenKey"+idenkey);
			String buffer = "https://passport.sample.example/api/user/forget-mod-pwd" ;
			TLog.log(buffer);
			ZalnolixHttpClient.post(getActivity(), buffer, map, new ZalnolixHttpResponse()
			{
				@Override
				public void onTgtInvalid(String response)
				{
					if (getActivity() != null) {
						progress.dismiss();
						nextStep.setEnabled(true);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					TLog.log("密码失败找回"+responseString);
					if (getActivity() != null) {
						progress.dismiss();
						nextStep.setEnabled(true);
						ToastUtils.showLongToast(getActivity(),responseString);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					TLog.log("回调结果找回密码第三步"+responseString);
					// Only a 200 response is parsed; malformed JSON is reported through
					// TestinAgent and then treated like a null result, ending in the failure
					// toast.
					if (statusCode == 200) {
						BaseProtocol baseProtocol = null;
						try {
							baseProtocol = GsonUtils.gson.fromJson(responseString, BaseProtocol.class);
						} catch (JsonSyntaxException e) {
							TestinAgent.uploadException(getActivity(),"BaseModelImpl.loadData.content ->" + responseString,e);
						}
						if (baseProtocol != null){
							if (baseProtocol.success){
								if (getActivity()!=null)
								{
									TLog.log("密码 "+statusCode+"成功"+responseString);
									nextStep.setEnabled(true);
									progress.dismiss();
									ToastUtils.showLongToast(getActivity(),"找回密码成功!");
									// Finishing the host after starting login removes the recovery
									// screens from the back stack.
									LoginActivity.start(getActivity());
									getActivity().finish();
								}
							}else {
								progress.dismiss();
								nextStep.setEnabled(true);
								ToastUtils.showLongToast(getActivity(),"找回失败");
							}
						}else {
							progress.dismiss();
							nextStep.setEnabled(true);
							ToastUtils.showLongToast(getActivity(),"找回失败");
						}
					}
				}
			});
		}
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// progress is null if onActivityCreated never ran; dismissing here keeps the dialog from
		// outliving the view while a request is pending.
		if (progress!=null)
		{
			progress.dismiss();	
		}
	}
}
