/*
 * Shows the user's account balance and links to the withdraw, transfer-in and phone-recharge
 * screens. On create it shows the balance cached in preferences, or a progress indicator when
 * nothing is cached. Every resume posts an account request, and handleAccountProtocol parses the
 * reply. It stores each known account type's amount back into preferences and refreshes the
 * visible balance from the type "002" entry.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;
import com.zalnolix.im.entity.MyAccountProtocol;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PopWindowUtil;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

/**
 * 我的账户
 */
 public class NewMyAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the amount of the type "002" account, first from the cached "subscribe_account" value
	 * and then from the server reply.
	 */
	private TextView balanceText;

	/**
	 * Passed to AliPayAmountActivity so onActivityResult can recognise the result of the
	 * transfer-in screen.
	 */
	private final int payRequestCode = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
          
		setContentView(R.layout.layout_my_account_activity_new);

		findViewId();

		try{

			// A cached balance of exactly 0.0 counts as nothing cached, so a real zero balance
			// still shows the progress indicator until the request in onResume answers.
			if(!showCachedBalance()){
				progressShow();
			}

		}catch (Exception e){
			e.printStackTrace();

		}
	}

	@Override
	protected void findViewId() {
		super.findViewId();

		setTitle("我的账户");

		setHintText("我的");

		// The text is hidden but keeps its background and click listener, which lead to the popup
		// branch of onClick.
		if(topRightText != null){
			topRightText.setVisibility(View.GONE);
			topRightText.setBackgroundResource(R.drawable.menu_background);
			topRightText.setOnClickListener(this);
		}

		Button withdrawDeposit = (Button) findId(R.id.bt_withdraw_deposit_new);
		Button payAmount	   = (Button) findId(R.id.bt_pay_amount_new);
		withdrawDeposit.setOnClickListener(this);
		payAmount.setOnClickListener(this);

		LinearLayout payTele   = (LinearLayout) findId(R.id.ll_pay_tele_new);
		payTele.setOnClickListener(this);

		balanceText = (TextView) findId(R.id.tv_account_balance_new);

	}

	/**
	 * 显示缓存的信息
	 */
	private boolean showCachedBalance() {

		boolean canShow = false;
		// Reads the value handleAccountProtocol writes. The 0.0f default makes a key that was
		// never stored look the same as a stored zero.
		float subscribeBalance = PreUtils.getFloat("subscribe_account", 0.0f);
		if(subscribeBalance != 0.0f){
			balanceText.setText(ToolUtils.getCountstd(subscribeBalance));
			canShow = true;
		}
		return canShow;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requesting on every resume refreshes the balance after the user comes back from the
		// withdraw, transfer-in or recharge screens.
		requestAccount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_right_textview:

				PopWindowUtil.initPopuptWindow(this,v,"", SessionTypeEnum.P2P,new NIMPopupMenu.MenuItemClickListener() {
					@Override
					public void onItemClick(PopupMenuItem item) {

					}
			});

				break;
			case R.id.bt_withdraw_deposit_new://提现
				String title = getString(R.string.label_with_drawdeposit);
				String url = "http://m.service.example/profile/withdraw?platform=app";//提现
				WebActivity.startActivity(this,title,url,false,false,"我的账户");
				break;
			case R.id.bt_pay_amount_new://转入
				AliPayAmountActivity.startActivityResult(this,payRequestCode);
				break;
			case R.id.ll_pay_tele_new://电话充值
				Intent teleIntent = new Intent(this,TeleRechargeActivity.class);
				startActivity(teleIntent);
				break;
		}

	}


	/**
	 * 账户信息
	 */
	private void requestAccount() {

		HashMap<String,String> map = new HashMap<>();
		AppNetUtils.post(this, "http://api.service.example/api/v1/sugar-packets/account", map, new UchatCallBack() {
			@Override
			public void failure(String statusCode, String message) {
				progressDismiss();
				ToolUtils.toast(message);
			}

			@Override
			public void tgtInvalid(String message) {
				showLoginOther(message);
			}

			@Override
			public void success(String content) {
				progressDismiss();
				// A null body and a parse failure both end in the same generic failure toast. The
				// parse failure is also reported through CrashUtils.
				if (content != null) {
					try {
						LogUtils.d("获取到的账户信息---" + content);
						MyAccountProtocol accountEntity = GsonUtils.gson.fromJson(content, MyAccountProtocol.class);
						handleAccountProtocol(accountEntity);
					} catch (Exception e) {
						CrashUtils.crash(e, "解析数据异常！");
						ToolUtils.toast(R.string.label_qingqiushibai);
					}
				} else {
					ToolUtils.toast(R.string.label_qingqiushibai);
				}
			}
		});

	}

	/**
	 * 处理账户信息
	 * @param account
	 */
	private void handleAccountProtocol(MyAccountProtocol account) {

		// Each entry is checked against three type codes separately, and entries of any other type
		// are ignored. If two entries share a type, the later one overwrites the earlier stored
		// value. A null type throws, and the catch in the success callback turns that into the
		// failure toast.
		if (account != null && account.getAccount() != null) {

			float differece = 0.0f;
			for (int i = 0, j = account.getAccount().size(); i < j; i++) {

				MyAccountProtocol.AccountEntity accountEntity = account.getAccount().get(i);

				if (accountEntity.getType().equals("001")) {
					// For example, amount 50 and threshold 20 give 30.
					differece = accountEntity.getAmount() - accountEntity.getThreshold();
					PreUtils.setFloat("wealth_account",accountEntity.getAmount());
					PreUtils.setFloat("threshold_account",accountEntity.getThreshold());//阈值

				}

				if (accountEntity.getType().equals("002")) {
					balanceText.setText(ToolUtils.getCountstd(accountEntity.getAmount()));
					PreUtils.setFloat("subscribe_account",accountEntity.getAmount());
				}


				if (accountEntity.getType().equals("012")) {
					PreUtils.setFloat("sugar_account", accountEntity.getAmount());//糖
				}

			}

		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful transfer-in needs no handling here, because onResume runs on return and
		// requests the account again.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case payRequestCode://支付宝转入
					break;
			}
		}

	}

}
