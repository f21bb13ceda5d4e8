/*
 * Shows the recharge packages of one kind in a grid (per the code's comments, "1" is phone credit
 * and "2" is data) and opens RechargeActivity for a tapped package. On creation it shows packages
 * cached in the database, when there are any. Each onResume posts to the server, and the reply
 * replaces the list, the balance, the maintenance flag and the top message, then rewrites the
 * cache for that type. A tap goes through only if the package has an id, its amount fits the
 * balance, there is no maintenance and no tap has fired since the last resume.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.RechargeActivity;
import com.zalnolix.im.activity.TeleRechargeActivity;
import com.zalnolix.im.adapter.TeleRechargeAdapter;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.PayMethodProtocol;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作用:充值项目类别
 */
public class RechargeExpenseFragment extends BaseFragment {
	private TeleRechargeAdapter adapter;
	private List<PayMethodProtocol.RechargesEntity> recharges = new ArrayList<>();
	/**
	 * Read from the "type" argument. It is also the request parameter and the database key, and it
	 * must be set before loadCachedRecharges calls equals on it.
	 */
	private String rechargeType;//充值类别 1为话费，2为流量
	/**
	 * Maintenance flag from the last reply; while it is true, taps are ignored.
	 */
	private boolean maintain;
	/**
	 * Balance from the last reply. It starts at 0, so only zero-amount packages can be tapped
	 * before the first reply.
	 */
	private float balance;
	private GridView methodGrid;
	private TextView remainInfo;
	private View noFunctionView;
	/**
	 * Reset to true on every onResume, so returning from RechargeActivity allows one more tap.
	 */
	private boolean itemClickable = true;//防重复不可点击

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_recharge_expense_fragment, null);
		methodGrid = (GridView) view.findViewById(R.id.gv_recharge_methods);
		remainInfo = (TextView) view.findViewById(R.id.tv_remain_info);
		noFunctionView = view.findViewById(R.id.tele_recharge_flow_no_funtion);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created before the arguments are read, so loadCachedRecharges can notify
		// it.
		initAdapter();
		if (getArguments() != null) {
			rechargeType = getArguments().getString("type");//1：手机充值，2：流量充值
			remainInfo.setVisibility(View.VISIBLE);//显示 本月余量提示
			methodGrid.setVisibility(View.VISIBLE);//显示 支付选项
			noFunctionView.setVisibility(View.GONE);//隐藏 功能不可用提示
			// The spinner shows only when there is no cache, so a cached list appears without
			// blocking.
			if (!loadCachedRecharges()) {
				progressShow();
			}
		}
	}

	/**
	 * 加载本地电话充值数据
	 *
	 * @return true表示读取到数据
	 */
	private boolean loadCachedRecharges() {
		//type: '类型，流量充值\"2\"，话费充值\"1\"',
		if (rechargeType.equals("1")) {//话费
			// Only phone-credit packages are read back from the cache; for data this returns false
			// and the spinner shows.
			List<PayMethodProtocol.RechargesEntity> recharges = DbManagerHelper.getTeleRechargesEntitys(rechargeType);
			if (recharges != null && recharges.size() > 0) {
				this.recharges.addAll(recharges);
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * A null or empty list is ignored and the current packages stay.
	 */
	public void setList(List<PayMethodProtocol.RechargesEntity> list) {
		if (list != null && list.size() > 0) {
			recharges.clear();
			recharges.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化GridView列表的适配器
	 */
	private void initAdapter() {
		if (getActivity() != null && methodGrid != null) {
			adapter = new TeleRechargeAdapter(getActivity(), recharges);
			methodGrid.setAdapter(adapter);
			methodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PayMethodProtocol.RechargesEntity recharge = (PayMethodProtocol.RechargesEntity) parent.getAdapter().getItem(position);
					// For example, a package of 50 with a balance of 30 is ignored.
					if (recharge != null && recharge.getId() != null && recharge.getAmount() <= balance && !maintain && itemClickable) {//id是否为空
						RechargeActivity.startActivity(getActivity(), recharge);
						// Blocks further taps until the next onResume.
						itemClickable = false;
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//获取充值方式
		fetchRecharges();
		//设置点击状态 true可用
		itemClickable = true;
	}

	/**
	 * 以网络方式获取充值方式
	 */
	private void fetchRecharges() {
		if (this.getActivity() != null) {
			HashMap<String, String> params = new HashMap<>();
			if (rechargeType != null) {
				// Any type other than "1" is sent as "2".
				params.put("rechargeType", rechargeType.equals("1") ? "1" : "2");// 1表示话费，2表示流量
			}
			AppNetUtils.post(getActivity(), "http://app.example/api/v1/mobile/recharge-info", params, new UchatCallBack() {
				@Override
				public void failure(String statusCode, String error) {
					progressDismiss();
					if (error != null) {
						ToolUtils.toast(error);
					} else {
						ToolUtils.toast("获取充值方式失败");
					}
				}

				@Override
				public void tgtInvalid(String message) {
					if (RechargeExpenseFragment.this.getActivity() != null) {
						showLoginOther(message);
					}
				}

				@Override
				public void success(String content) {
					progressDismiss();
					LogUtils.d("话费充值方式" + content);
					if (content != null) {
						try {
							PayMethodProtocol payMethods = GsonUtils.gson.fromJson(content, PayMethodProtocol.class);
							// Maintenance and the top message are applied only when the host is
							// TeleRechargeActivity.
							if (payMethods != null && getActivity() instanceof TeleRechargeActivity) {
								// maintain is updated on every reply; the top message is set only when it is shown.
								if (payMethods.getMsg() != null && payMethods.getMsg().isShow()) {
									((TeleRechargeActivity) (getActivity())).setTopMsg(payMethods.getMsg().getTips());
								}
								adapter.setIsprotect(payMethods.isMaintain());
								maintain = payMethods.isMaintain();
							}
							// A missing or empty package list leaves the grid, the balance and the
							// cache unchanged.
							if (payMethods != null && payMethods.getRecharges() != null && payMethods.getRecharges().size() > 0) {
								if (adapter != null) {
									balance = payMethods.getBlance();
									adapter.setCurrentReamin(payMethods.getBlance());
									adapter.notifyDataSetChanged();
								}
								if (recharges == null) {
									recharges = new ArrayList<>();
								}
								if (recharges.size() > 0) {
									recharges.clear();
								}
								if (remainInfo != null) {
									// The suffix follows the type: "元" for phone credit and "M"
									// for data.
									String amountHint = rechargeType.equals("1") ? "元" : "M";
									remainInfo.setText(getActivity().getString(R.string.label_current_month_remain, payMethods.getBlance()) + amountHint);
								}
								recharges.addAll(payMethods.getRecharges());
								adapter.notifyDataSetChanged();
								// These are the same objects the adapter just drew, so the type
								// and place are stamped on them before they are saved.
								for (int i = 0; i < recharges.size(); i++) {
									if (recharges.get(i) != null) {
										recharges.get(i).setType(rechargeType);
										// 如果是流量充值,设置充值地点
										if (rechargeType.equals("2")) {
											recharges.get(i).setPlace("全国");
										}
									}
								}
								// 保存在本地 先清空该类型的数据 再保存
								DbManagerHelper.deleteTeleRechargesEntitys(rechargeType);
								DbManagerHelper.saveDb(recharges);
							}
						} catch (Exception e) {
							// Any parse or database error is only printed, and the grid keeps what
							// was already set.
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
