/*
 * Collects a free-text report for an account or a group, read from the "account" and "teamId"
 * extras, and sends it through ReportPresenter. The submit text starts gray. Once the input holds
 * text it turns red, and tapping it asks for confirmation in a warning dialog before submitReport
 * runs. Clearing the text turns it gray again and removes its click listener. Results come back
 * through reportResult.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialog;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.dialog.ReportSucceedDialog;
import com.zalnolix.im.iview.IReportView;
import com.zalnolix.im.presenter.ReportPresenter;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.ImTextWatcher;

/**
 * 举报投诉理由界面
 */
public class ReportReasonActivity extends BaseActivity implements IReportView {

	private ReportPresenter presenter;
	private EditText contentInput;

	private String account;
	private String teamId;
	private EasyAlertDialog dialog;
	private EasyAlertDialogHelper dialogHelper;
	public static void start(Context context, String account, String teamId) {
		Intent intent = new Intent(context, ReportReasonActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("teamId", teamId);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_complaints_reason);

		setTitle(R.string.report_complains_title);
		dialogHelper = new EasyAlertDialogHelper();
		// Reads the extras before anything that uses account or teamId.
		markFragmentStateUnsaved();
		topRightText.setTextColor(getResources().getColor(R.color
				.gray_cccccc));
		setRightText("提交", new View.OnClickListener() {
			public void onClick(View v) {
				submitReport();
			}
		});

		checkDestroyed();
		// Places the cursor at the end of any text already in the input.
		int length = contentInput.getText().length();
		contentInput.setSelection(length);
		presenter = new ReportPresenter();
		presenter.attach(this);

	}

	private void checkDestroyed() {
		contentInput = (EditText) findId(R.id.et_report_complaints_content);

		contentInput.addTextChangedListener(new ImTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (TextUtils.isEmpty(s)) {
					topRightText.setTextColor(getResources().getColor(R.color
							.gray_cccccc));
					// With empty input the button has no listener, so tapping it does nothing.
					topRightText.setOnClickListener(null);
				} else {
					topRightText.setTextColor(getResources().getColor(R.color
							.red_ff4876));
					topRightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog = dialogHelper.createOkCancelDiolag(ReportReasonActivity.this, "提示", "调查后发现所举报内容与事实不符，你可能要承担相应的责任", true, new EasyAlertDialogHelper.OnDialogActionListener() {
								@Override
								public void doCancelAction() {
									dialog.dismiss();
								}

								@Override
								public void doOkAction() {
									submitReport();
								}
							});
							dialog.show();
						}
					});
				}
			}
		});
	}



	private void markFragmentStateUnsaved() {
		if (getIntent()!=null){
			account = getIntent().getStringExtra("account");

			teamId = getIntent().getStringExtra("teamId");
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.dettach();
	}

	private void submitReport() {
		// Unlike ReportActivity, the team id wins here when both are present and is sent with type
		// "1"; an account alone uses type "2". Nothing is sent when both are null.
		if (account!=null||teamId!=null){
			if (contentInput.getText().toString().length()==0){
				// Empty input only shows a toast and sends nothing.
				ToolUtils.toast("请输入举报内容");
			}else {
				if (teamId!=null){
					presenter.sendReport(ReportReasonActivity.this,contentInput.getText().toString(),teamId,"1");
				}else{
					presenter.sendReport(ReportReasonActivity.this,contentInput.getText().toString(),account,"2");
				}
				}

		}

	}


	@Override
	public void reportResult(boolean result) {

		// Success shows a confirmation dialog; failure shows only a toast.
		if (result){
			ReportSucceedDialog reportSucceedDialog=new ReportSucceedDialog(ReportReasonActivity.this);
			reportSucceedDialog.show();

		}else{
			ToolUtils.toast("提交举报信息失败！");
		}

	}

}
