/*
 * Lets the user report an account or a group by picking one of six fixed reasons, then submitting
 * to ReportPresenter after a warning dialog. The target comes from the "account" and "team_id"
 * extras. When account is set the report is sent with it and type "2"; otherwise it is sent with
 * teamId and type "1". The sixth reason opens ReportReasonActivity for free text instead of being
 * selected here. The presenter is attached in onCreate, detached in onDestroy, and answers through
 * reportResult.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialog;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.dialog.ReportSucceedDialog;
import com.zalnolix.im.iview.IReportView;
import com.zalnolix.im.presenter.ReportPresenter;
import com.zalnolix.im.util.ToolUtils;

/**
 * 举报投诉界面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener,IReportView {
	private ReportPresenter presenter;

	private ImageView selectIcon1 ,selectIcon2,
	selectIcon3, selectIcon4, selectIcon5,selectIcon6;

	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_TEAM_ID = "team_id";

	private String account;
	private String teamId;
	/**
	 * Built from the still-null icon fields, so every slot is null until checkDestroyed fills it
	 * from the layout.
	 */
	private ImageView[] selectIcons = { selectIcon1, selectIcon2,
			selectIcon3, selectIcon4, selectIcon5,selectIcon6 };

	/**
	 * onCreate sets it to 0 along with the first item, and clicks select only indexes 0 to 4.
	 */
	private int selectedIndex = -1;
	private EasyAlertDialog dialog;
	private EasyAlertDialogHelper dialogHelper;
	protected TextView topRightText;

	//进入举报投诉页面
	public static void start(Context context, String account, String teamId) {
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, account);
		intent.putExtra(EXTRA_TEAM_ID, teamId);

		context.startActivity(intent);
	}
	/**
	 * The order matches the six layout ids in checkDestroyed and the click cases in onClick.
	 */
	private String[] reasons = {"骚扰辱骂","淫秽色情","垃圾广告","欺诈骗钱","违法行为（反动/暴恐/赌博等）","其他"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_complaints);

		setTitle(R.string.report_complains_title);
		dialogHelper = new EasyAlertDialogHelper();

		topRightText = (TextView) findId(R.id.top_right_textview);

		topRightText.setText(R.string.verify_submit);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = dialogHelper.createOkCancelDiolag(ReportActivity.this, "提示", "调查后发现所举报内容与事实不符，你可能要承担相应的责任", true, new EasyAlertDialogHelper.OnDialogActionListener() {
					@Override
					public void doCancelAction() {
						dialog.dismiss();
					}

					@Override
					public void doOkAction() {
						if (account!=null){
							// Account takes precedence as the report target.
							presenter.sendReport(ReportActivity.this,reasons[selectedIndex],account,"2");
						}else{
							presenter.sendReport(ReportActivity.this,reasons[selectedIndex],teamId,"1");
						}

					}
				});
				dialog.show();
			}
		});
		if (getIntent()!=null){
			account = getIntent().getStringExtra(EXTRA_ACCOUNT);
			teamId= getIntent().getStringExtra(EXTRA_TEAM_ID);
		}
		// Must run before selectReportItem, which dereferences the icons it stores.
		checkDestroyed();
		selectReportItem(0);
		selectedIndex = 0;
		presenter = new ReportPresenter();
		presenter.attach(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.dettach();
	}
	private void checkDestroyed() {
		// The loop is bounded by reasons.length, so ids and selectIcons each need at least as many
		// entries as reasons.
		int ids[] = { R.id.include_report_complaints_item1,
				R.id.include_report_complaints_item2, R.id.include_report_complaints_item3,
				R.id.include_report_complaints_item4,R.id.include_report_complaints_item5,
				R.id.include_report_complaints_item6  };
		for (int i = 0; i < reasons.length; i++) {
			selectIcons[i] = bindReportItem(ids[i], reasons[i]);
		}
		((TextView) findId(R.id.tv_report_hint)).setText(getString(R.string.label_report_hint,teamId!=null?"30":"10"));
	}



	private void selectReportItem(int index) {
		for (int i = 0; i < selectIcons.length; i++) {
			// The check icon shows only at the given index; for example, index 2 shows the third
			// icon and hides the other five.
			if (i < 6)
				selectIcons[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	private ImageView bindReportItem(int layoutId, String reasonText) {
		LinearLayout layout = (LinearLayout) findId(layoutId);
		TextView label = (TextView) layout
				.findViewById(R.id.tv_report_complaints_content);
		label.setText(reasonText);
		ImageView icon = (ImageView) layout
				.findViewById(R.id.iv_report_complaints_select);

		layout.setOnClickListener(this);

		return icon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.include_report_complaints_item1:
				selectReportItem(0);
				selectedIndex = 0;

				break;
			case R.id.include_report_complaints_item2:
				selectReportItem(1);
				selectedIndex = 1;

				break;
			case R.id.include_report_complaints_item3:
				selectReportItem(2);
				selectedIndex = 2;

				break;
			case R.id.include_report_complaints_item4:
				selectReportItem(3);
				selectedIndex = 3;

				break;
			case R.id.include_report_complaints_item5:
				selectReportItem(4);
				selectedIndex = 4;

				break;
			case R.id.include_report_complaints_item6:
				// The free-text item opens the reason screen with the same target and leaves the
				// current selection unchanged.
				ReportReasonActivity.start(ReportActivity.this, account,teamId);
				break;
			case R.id.top_right_textview:
				if (account!=null){
					// This path sends at once, with no warning dialog, using the same choice of
					// target as the dialog's OK action.
					presenter.sendReport(ReportActivity.this,reasons[selectedIndex],account,"2");
				}else{
					presenter.sendReport(ReportActivity.this,reasons[selectedIndex],teamId,"1");
				}
				break;

		}
	}

	@Override
	public void reportResult(boolean result) {
		// Success shows a confirmation dialog; failure shows only a toast.
		if (result){
			ReportSucceedDialog reportSucceedDialog=new ReportSucceedDialog(this);
			reportSucceedDialog.show();

		}else{
			ToolUtils.toast("提交举报信息失败！");
		}
	}
}
