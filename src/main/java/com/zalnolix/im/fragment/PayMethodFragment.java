/*
 * Lets the user pick which of three balances pays for a recharge, showing each balance and marking
 * which ones can cover the amount. On activity creation it reads the amount due and any preset
 * type from static fields of RechargeActivity. It fills the rows first from balances cached in
 * preferences, then posts to the server and refills them from the reply; both paths go through
 * handleAccounts. Each update method greys out or enables a row, and adds that row's type code to
 * availableMethods when the balance is enough; only codes in that list are ever auto-selected. The
 * chosen code lives in mPayMethod and is reported to the listener when a row or the back button is
 * tapped.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.RechargeActivity;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.entity.MyAccountProtocol;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.UserInfoUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayMethodFragment extends BaseFragment implements  View.OnClickListener {
	/**
	 * Selected type code: "001" wealth, "002" subscribe or "012" sugar. It is passed to the
	 * listener as is, and may be null when no balance qualifies.
	 */
	public String mPayMethod;
	private ImageView wealthSelect, subscribeSelect, sugarSelect;
	private TextView wealthLabel,subscribeLabel,sugarLabel;
	private TextView subscribeRemain,sugarRemain;
	private TextView wealthRemain;
	private TextView wealthNoMember;
	private TextView subscribeNoMember;
	private TextView sugarNoMember;
	private RelativeLayout wealthLayout;
	private RelativeLayout subscribeLayout;
	private RelativeLayout sugarLayout;

	/**
	 * Receives the chosen type code; if it is never set, notifyMethodChanged does nothing.
	 */
	private IChangeDetailFragment detailListener;
	private MyAccountProtocol account;
	/**
	 * Amount due, copied from RechargeActivity. Wealth and subscribe balances are compared with it
	 * directly, and sugar with ten times it.
	 */
	private float payAmount;
	private int blackColor,grayColor;
	/**
	 * Type codes whose balance covers payAmount. The list is rebuilt on every handleAccounts call,
	 * so the server reply replaces what the cached pass added.
	 */
	private List<String> availableMethods = new ArrayList<>();
	/**
	 * Type already chosen in RechargeActivity. When it is non-null it replaces the default choice,
	 * but it is only ticked if that type made it into availableMethods.
	 */
	private String presetPayType;
	private View rootView;
	public void setiChangeDetailFragment(IChangeDetailFragment detailFragment) {
		this.detailListener = detailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_pay_method_bottom, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first, because the account updates write into the views and attach
		// the listeners found there.
		initViews();
		initData();
	}

	private void initData() {
		grayColor = getActivity().getResources().getColor(R.color.gray_cccccc);
		blackColor = getActivity().getResources().getColor(R.color.black_333333);
		if (getActivity() != null) {
			// Read once from static fields, so later changes in RechargeActivity are not seen
			// here.
			payAmount = RechargeActivity.needPayAmount;
			mPayMethod = RechargeActivity.mPayType;
			LogUtils.d("支付方式选择中需要支付的钱" + payAmount);
			presetPayType = RechargeActivity.mPayType;
			LogUtils.d("选择充值方式获取到应当支付金额------" + payAmount);
		}
		progressShow();
		// The user cannot dismiss the dialog; only the network callbacks in fetchAccounts close
		// it.
		loadingProgress.setCancelable(false);
		// Cached balances fill the rows before the reply arrives; fetchAccounts then redraws the
		// same rows with fresh values.
		loadLocalAccounts();
		fetchAccounts();
	}


	private void initViews() {
		if (rootView != null) {
			wealthLayout = (RelativeLayout) findId(R.id.rl_wealth_layout);
			wealthLayout.setOnClickListener(this);

			subscribeLayout = (RelativeLayout) findId(R.id.rl_subscribe_layout);
			subscribeLayout.setOnClickListener(this);

			sugarLayout = (RelativeLayout) findId(R.id.rl_sugar_layout);
			sugarLayout.setOnClickListener(this);

			sugarLabel = (TextView) findId(R.id.tv_sugar_label);
			wealthLabel = (TextView) findId(R.id.tv_wealth_label);
			subscribeLabel = (TextView) findId(R.id.tv_subscribe_label);
			sugarRemain = (TextView) findId(R.id.tv_sugar_remain);
			wealthRemain = (TextView) findId(R.id.tv_wealth_remain);
			subscribeRemain = (TextView) findId(R.id.tv_subscribe_remain);
			subscribeNoMember = (TextView) findId(R.id.tv_subscribe_no_member);
			wealthNoMember = (TextView) findId(R.id.tv_wealth_no_member);
			sugarNoMember = (TextView) findId(R.id.tv_sugar_no_member);

			subscribeSelect = (ImageView) rootView.findViewById(R.id.iv_subscribe_select);
			wealthSelect = (ImageView) rootView.findViewById(R.id.iv_wealth_select);
			sugarSelect = (ImageView) rootView.findViewById(R.id.iv_sugar_select);

			// getTopLayoutViewId fills topLayoutBack, so it has to run before the listener is
			// attached on the next line.
			getTopLayoutViewId(rootView);
			topLayoutBack.setOnClickListener(this);
			((TextView)findId(R.id.top_title_textview)).setText("选择付款方式");
		}
	}

	@Override
	public void onClick(View v) {
		// Back only reports the current choice. A row tap first moves the tick and then falls
		// through to the same notify, so the listener hears every change at once.
		switch (v.getId()) {
			case R.id.top_layout_back:
				notifyMethodChanged();
				return;
			case R.id.rl_wealth_layout:
				selectPayMethod("001");
				break;
			case R.id.rl_subscribe_layout:
				selectPayMethod("002");
				break;
			case R.id.rl_sugar_layout:
				selectPayMethod("012");
				break;
			default:
				break;
		}
		notifyMethodChanged();
	}

	/**
	 * Hides the tick of the previous choice, then shows the tick for the argument. If nothing was
	 * chosen yet, "002" counts as the previous choice. For example, with previous "001" and
	 * argument "012", the wealth tick goes GONE, the sugar tick becomes VISIBLE and mPayMethod
	 * becomes "012". An unknown code changes no tick but is still stored.
	 */
	private void selectPayMethod(String mPayMethod) {
		if (this.mPayMethod == null) {
			this.mPayMethod = "002";
		}
		switch (this.mPayMethod) {
			case "001":
				wealthSelect.setVisibility(View.GONE);
				break;
			case "012":
				sugarSelect.setVisibility(View.GONE);
				break;
			case "002":
				subscribeSelect.setVisibility(View.GONE);
				break;
		}

		switch (mPayMethod) {
			case "001":
				wealthSelect.setVisibility(View.VISIBLE);
				break;
			case "012":
				sugarSelect.setVisibility(View.VISIBLE);
				break;
			case "002":
				subscribeSelect.setVisibility(View.VISIBLE);
				break;
		}
		this.mPayMethod = mPayMethod;
	}

	/**
	 * 向外部提供修改充值方式的接口
	 *
	 */
	public interface IChangeDetailFragment {
		/**
		 * Called with the current type code, which can be null.
		 */
		void changeDetailFragment(String type);
	}

	private void notifyMethodChanged() {
			if (detailListener != null) {
				detailListener.changeDetailFragment(mPayMethod);
				LogUtils.d("设置的方式select type---" + mPayMethod);
		}
	}


	private void fetchAccounts() {
		if (this.getActivity() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			String url = "http://app.example/api/v1/sugar-packets/account";
			// On failure the spinner closes and the error is shown; on success the reply is parsed
			// and drawn.
			AppNetUtils.post(getActivity(), url, params, new UchatCallBack() {
				@Override
				public void failure(String statusCode, String error) {
					progressDismiss();
					ToolUtils.toast(error);
				}

				@Override
				public void tgtInvalid(String message) {
					if (PayMethodFragment.this.getActivity() != null) {
						showLoginOther(message);
					}
				}

				@Override
				public void success(String content) {
					progressDismiss();
					try {
						// A malformed reply is only logged, so the rows keep the values drawn from
						// the cache.
						account = GsonUtils.gson.fromJson(content, MyAccountProtocol.class);
						handleAccounts(account);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						LogUtils.d(e.toString() + "异常信息");
					}
				}
			});
		}
	}

	/**
	 * 该方法在网络获取账户信息以后和本地读取账户信息之后使用
	 */
	private void handleAccounts(MyAccountProtocol account) {
		if (getActivity() != null) {
			// Clearing first stops codes added during the cached pass from surviving into the
			// server pass.
			if (availableMethods != null && availableMethods.size() > 0) {
				availableMethods.clear();
			}

			if (account != null && account.getAccount() != null) {
				// 账户数据
				int size = account.getAccount().size();
				for (int i = 0; i < size; i++) {
					// Each entry is handled by its type code, and unknown types are skipped. A
					// type missing from the reply leaves its row as it was last drawn.
					MyAccountProtocol.AccountEntity accountEntity = (MyAccountProtocol.AccountEntity) account.getAccount().get(i);
					if (accountEntity.getType().equals("001")) {// 财富账户
						// For example, an amount of 120 with a threshold of 20 leaves 100 to
						// compare with payAmount.
						float wealth = accountEntity.getAmount() - accountEntity.getThreshold();// 去掉保底的钱之后的财富
						updateWealth(account.isIsmember(), wealth);
					} else if (accountEntity.getType().equals("002")) { // 订阅金账户
						updateSubscribe(accountEntity.getAmount());
					} else if (accountEntity.getType().equals("012")) { // 糖果账户
						updateSugar(account.isIsmember(), accountEntity.getAmount());
					}
				}
			}
			// Without a preset type a default is chosen. With one, the preset is ticked only when
			// its balance qualifies; otherwise mPayMethod keeps the preset value from initData.
			if (presetPayType == null) {
				// no preset pay type
				if (account != null) {
					chooseDefaultMethod(account);
				}
			} else {
				if (availableMethods != null && availableMethods.contains(presetPayType)) {
					selectPayMethod(presetPayType);
				}
			}
		}
	}

	/**
	 * Members try wealth, then subscribe, then sugar. Non-members can only get subscribe, because
	 * updateWealth and updateSugar never add their codes for non-members. mPayMethod becomes null
	 * when nothing qualifies. Setting mPayMethod first makes selectPayMethod hide and then reshow
	 * the same tick.
	 */
	private void chooseDefaultMethod(MyAccountProtocol account) {
		if (account.isIsmember()) {
			if (availableMethods.contains("001")) {
				mPayMethod = "001";
				selectPayMethod("001");
			} else if (availableMethods.contains("002")) {
				mPayMethod = "002";
				selectPayMethod("002");
			} else if (availableMethods.contains("012")) {
				mPayMethod = "012";
				selectPayMethod("012");
			} else {
				mPayMethod = null;
			}
		} else {
			if (availableMethods.contains("002")) {
				mPayMethod = "002";
				selectPayMethod("002");
			} else {
				mPayMethod = null;
			}
		}
	}

	private void updateSugar(boolean member, float sugar) {
		// The balance is truncated to whole units for display, so 37.9 is shown as 37.
		int unitCount = BigDecimal.valueOf(sugar).intValue();
		sugarRemain.setText(getString(R.string.pay_tele_remain_sugar_amount,ToolUtils.getCountstdSugar(unitCount)));// 糖果余量
		if (member) {
			// Sugar needs ten units per unit of the amount due, so paying 5 requires at least 50.
			if (sugar >= payAmount * 10) {
				setSugarEnabled(true);// 显示可用
				availableMethods.add("012");
				LogUtils.d("添加到糖罐账户中去");
			} else {
				setSugarEnabled(false);// 显示不可用
				sugarNoMember.setText("余额不足");
				sugarSelect.setVisibility(View.GONE);
				sugarLayout.setOnClickListener(null);
			}
		} else {
			setSugarEnabled(false);// 显示不可用
			sugarNoMember.setText("非正式会员");
		}
	}

	private void updateSubscribe(float subscribe) {
		subscribeRemain.setText(getString(R.string.pay_tele_recharge_remain_amount, ToolUtils.getCountstd(subscribe)));
		// The comparison is inclusive: a balance of 30 against 30 due is enabled.
		if (subscribe >= payAmount) {
			setSubscribeEnabled(true);
			availableMethods.add("002");
		} else {
			setSubscribeEnabled(false);
			subscribeNoMember.setText("余额不足");
			subscribeSelect.setVisibility(View.GONE);
			subscribeLayout.setOnClickListener(null);
		}
	}

	private void updateWealth(boolean member, float wealth) {
		wealthRemain.setText(getString(R.string.pay_tele_recharge_remain_amount,ToolUtils.getCountstd(wealth)));
		if (member) {
			if (wealth >= payAmount) {
				setWealthEnabled(true);
				availableMethods.add("001");
				LogUtils.d("添加到财富账户中去");
				// Wealth is the members' first choice in chooseDefaultMethod, so the other two
				// ticks are cleared here.
				sugarSelect.setVisibility(View.GONE);
				subscribeSelect.setVisibility(View.GONE);
			} else {
				setWealthEnabled(false);
				wealthNoMember.setText("余额不足");
				wealthLayout.setOnClickListener(null);
			}
		} else {
			setWealthEnabled(false);
			wealthNoMember.setText("非正式会员");
			wealthLayout.setOnClickListener(null);
		}
	}

	/**
	 * When enabled, the label and remaining text turn black, the reason text is hidden and this
	 * fragment takes clicks. When disabled, they turn grey, the reason shows and clicks are
	 * removed. The wealth and subscribe versions below follow the same pattern.
	 */
	private void setSugarEnabled(boolean b) {
		sugarNoMember.setTextColor(b ? blackColor : grayColor);
		sugarNoMember.setVisibility(b ? View.GONE : View.VISIBLE);
		sugarLabel.setTextColor(b ? blackColor : grayColor);
		sugarRemain.setTextColor(b ? blackColor : grayColor);
		sugarLayout.setOnClickListener(b ? this : null);
	}

	private void setWealthEnabled(boolean b) {
		wealthRemain.setTextColor(b ? blackColor : grayColor);
		wealthLabel.setTextColor(b ? blackColor : grayColor);
		wealthNoMember.setTextColor(b ? blackColor : grayColor);
		wealthNoMember.setVisibility(b ? View.GONE : View.VISIBLE);
		wealthLayout.setOnClickListener(b ? this : null);
	}

	private void setSubscribeEnabled(boolean b) {
		subscribeNoMember.setTextColor(b ? blackColor : grayColor);
		subscribeLabel.setTextColor(b ? blackColor : grayColor);
		subscribeRemain.setTextColor(b ? blackColor : grayColor);
		subscribeNoMember.setVisibility(b ? View.GONE : View.VISIBLE);
		subscribeLayout.setOnClickListener(b ? this : null);
		if (b) {
			subscribeNoMember.setText("余额不足");
		}
	}

	/**
	 * Builds an account from balances stored in preferences and passes it to handleAccounts. It
	 * returns true only when at least one balance is non-zero, because a zero balance is treated
	 * as absent and its row is not touched. Membership comes from UserInfoUtils rather than from a
	 * server reply.
	 */
	private boolean loadLocalAccounts() {
		if (getActivity() != null) {
			MyAccountProtocol account = new MyAccountProtocol();
			account.setIsmember(UserInfoUtils.isMember(getActivity()));
			List<MyAccountProtocol.AccountEntity> acc = new ArrayList<>();
			float wealth = 0;
			MyAccountProtocol.AccountEntity entity = new MyAccountProtocol.AccountEntity();
			try {
				wealth = PreUtils.getFloat("wealth_account", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (wealth != 0) {
				entity.setAmount(wealth);
				entity.setType("001");
				acc.add(entity);
			}
			// 读取失败时沿用上一个账户读到的值
			float subscribe = wealth;
			try {
				subscribe = PreUtils.getFloat("subscribe_account", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (subscribe != 0) {
				entity = new MyAccountProtocol.AccountEntity();
				entity.setAmount(subscribe);
				entity.setType("002");
				acc.add(entity);
			}
			float sugar = subscribe;
			try {
				sugar = PreUtils.getFloat("sugar_account", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sugar != 0) {
				entity = new MyAccountProtocol.AccountEntity();
				entity.setAmount(sugar);
				entity.setType("012");
				acc.add(entity);
			}
			// When every cached balance is zero, the rows wait for fetchAccounts.
			if (acc.size() > 0) {
				account.setAccount(acc);
				handleAccounts(account);
				return true;
			}
		}
		return false;
	}
}
