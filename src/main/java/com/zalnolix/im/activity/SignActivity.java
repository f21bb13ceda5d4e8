/*
 * Runs the daily sign-in screen: a button that signs the user in for today, counters for
 * consecutive and monthly sign-in days, and a pager of one calendar page per month. When a sign-in
 * for the current day is already cached in preferences, the views are filled from that cache and
 * no request is made. Otherwise onResume asks SignPresenter for the status, and the presenter
 * answers through the ISignView callbacks. Those callbacks update the views, keep the parsed
 * status in signData, and write the preference keys that the next onResume reads.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.CustomSignDialog;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.entity.SignDataProtocol;
import com.zalnolix.im.fragment.CalendarFragment;
import com.zalnolix.im.iview.ISignView;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.presenter.SignPresenter;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.DateHelper;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.NetHelper;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 签到
 */
public class SignActivity extends BaseActivity implements View.OnClickListener, ISignView {

	/**
	 * Label on the sign button; setSignedState and setUnsignedState switch its text and colour.
	 */
	private TextView signTextView;
	private ImageView signIconView;
	private LinearLayout signLayout;
	private TextView signDaysView;
	private TextView monthSignDaysView;
	private TextView signTipView;

	private ViewPager viewPager;
	private SignPresenter signPresenter;
	/**
	 * Last status parsed in getSignStatusSuccess; stays null until a status response parses, and
	 * onClick reads it to check the task flag.
	 */
	private SignDataProtocol signData;

	/**
	 * One calendar page per month, filled by addCalendarFragments and read by the pager adapter.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_layout);
		// Views must be bound before anything below touches signLayout, viewPager or the text
		// views.
		findViewId();

		signPresenter = new SignPresenter();
		// The presenter reports back through this activity's ISignView methods, so it is attached
		// before any request can start.
		signPresenter.attach(this);

		// The list is filled before checkDestroyed builds the adapter, because the adapter's count
		// and pages come straight from this list.
		addCalendarFragments();
		checkDestroyed();
		// The top-right text is reused as an icon-only button: its text is cleared and a drawable
		// is set, and onClick opens the sign-in description page.
		if (topRightText != null) {
			topRightText.setText("");
			topRightText.setBackgroundResource(R.drawable.sign_describe);
			topRightText.setVisibility(View.VISIBLE);
			topRightText.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the view from the presenter once the activity is torn down.
		signPresenter.dettach();
	}

	/**
	 * Builds the month pager over the fragments list and moves it to the position from
	 * currentMonthPosition.
	 */
	private void checkDestroyed() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(manager) {

			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		viewPager.setAdapter(adapter);
		// 设置当前月
		viewPager.setCurrentItem(currentMonthPosition());
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen requests the status again unless
		// today's sign-in is cached.
		if (!applySignedStatus()) {
			// 没有签到请求数据
			progressShow();
			signPresenter.getSignStatus(this);
		}
	}

	/**
	 * Returns true only when the cached is_sign flag is set and the cached sign_date equals what
	 * DateHelper.getTime() returns now; a flag saved under any other value is ignored.
	 */
	private boolean markFragmentStateUnsaved() {
		boolean isSign = PreUtils.getBoolean("is_sign", false);
		String signDate = PreUtils.getString("sign_date", "");

		if (isSign && signDate.equals(DateHelper.getTime())) {
			return true;
		}

		return false;
	}

	/**
	 * When today's sign-in is cached, shows the signed state and the cached counters and disables
	 * the button. It returns true so onResume skips the request. Otherwise it only re-enables the
	 * button and returns false.
	 */
	private boolean applySignedStatus() {
		boolean isSign = false;

		if (markFragmentStateUnsaved()) {
			isSign = true;
			setSignedState();
			String continueDays = PreUtils.getString("sign_continue_days", "");
			signDaysView.setText(continueDays);
			String monthDays = PreUtils.getString("sign_month_days", "");
			monthSignDaysView.setText(getString(R.string.label_current_month_sign_days, monthDays));
			signLayout.setEnabled(false);
			// Removes the click handler as well as disabling the layout, so a second sign-in
			// cannot be sent from this screen.
			signLayout.setOnClickListener(null);
		} else {
			signLayout.setEnabled(true);
		}

		return isSign;
	}

	/**
	 * 当前月，位置
	 * 
	 * @return
	 */
	private int currentMonthPosition() {
		// Counts months since 2015 and adds the current month; for example, year 2016 and month 3
		// give (2016 - 2015) * 12 + 3 = 15.
		return (DateHelper.getInstance().getCurrentYearInt() - 2015) * 12 + DateHelper.getInstance().getCurrentMonthInt();
	}

	private static final int MONTH_MAX = 12;

	/**
	 * 添加日历页面
	 */
	private void addCalendarFragments() {
		int currentYear = DateHelper.getInstance().getCurrentYearInt();
		int currentMonth = DateHelper.getInstance().getCurrentMonthInt();

		// Starts at month 12 of 2015 and steps one month at a time until it reaches the current
		// year and month. For a current date of 2016 month 3 it adds four pages: 2015/12, 2016/1,
		// 2016/2, 2016/3.
		for (int year = 2015, month = MONTH_MAX; year <= currentYear;) {
			CalendarFragment fragment = new CalendarFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("year", year);
			bundle.putInt("month", month);
			fragment.setArguments(bundle);
			fragments.add(fragment);

			// The break comes before the increment, so the current month is always the last page
			// added.
			if (year == currentYear && month == currentMonth) {
				break;
			}

			// Rolls over from 12 to the next year; month is set to 0 so the month++ below yields
			// 1.
			if (month == MONTH_MAX) {
				month = 0;
				year++;
			}

			month++;
		}
	}

	@Override
	protected void findViewId() {
		super.findViewId();
		topCenterText.setText("我的签到");
		setHintText("我的");

		signTextView = (TextView) findId(R.id.tv_sign_text);
		signIconView = (ImageView) findId(R.id.iv_sign_icon);
		signLayout = (LinearLayout) findId(R.id.ll_sign_layout);
		// The click handler is set here; setSignedState and applySignedStatus later clear it again
		// once today's sign-in is known.
		signLayout.setOnClickListener(this);

		monthSignDaysView = (TextView) findId(R.id.tv_current_month_sign_days);
		signDaysView = (TextView) findId(R.id.tv_sign_days);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		signTipView = (TextView) findId(R.id.tv_sign_tip);
	}

	/**
	 * Puts the button back to its clickable, unsigned look and re-registers the click handler.
	 */
	private void setUnsignedState() {
		signIconView.setBackgroundResource(R.drawable.edit_icon_yellow_bg);
		signIconView.setVisibility(View.VISIBLE);
		signTextView.setTextColor(getResources().getColor(R.color.color_ff6600));
		signTextView.setText(R.string.sign);
		signTipView.setVisibility(View.GONE);
		signLayout.setOnClickListener(this);
	}

	/**
	 * Greys out the button, hides the icon and the tip, and drops the click handler.
	 */
	private void setSignedState() {
		signIconView.setVisibility(View.GONE);
		signTextView.setTextColor(getResources().getColor(R.color.gray_cccccc));
		signTextView.setText(R.string.signed);
		signTipView.setVisibility(View.GONE);
		signLayout.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_textview:
			WebActivity.startActivity(this, "签到说明", "http://app.im.example/web/about/checkin", false, false, "我的签到");
			break;
		case R.id.ll_sign_layout:
			LogUtils.d("点击llsignlayout");

			if (signData != null) {
				// The task check only runs after a status has been loaded; with signData still
				// null, the code falls through and sends the sign request anyway.
				if (!signData.isSpeack) {// isSpeack 为 false 时未完成当日任务，不能签到
					EasyAlertDialogHelper.showOneButtonDiolag(this, "你还未完成任务", "任务：\n每日使用U聊发送至少一条消息", "确定", true, null);
					return;
				}
				LogUtils.d("asyAlertDialogHelper. is null---------------");
			} else {
				LogUtils.d("protocol is null---------------");
			}

			progressShow();

			if (signPresenter != null) {
				// The request carries the Wi-Fi IP and the cached coordinates; coordinates default
				// to empty strings when none were stored. The request is sent only when an IP was
				// obtained.
				String ip = NetHelper.getWifiIp(this);

				String latitude = PreUtils.getString("latitude", "");
				String longitude = PreUtils.getString("longitude", "");
				if (ip != null) {
					signPresenter.sign(this, "1", ip, longitude, latitude);
				}
			}

			break;
		}
	}

	@Override
	public void signSuccess(String content) {
		LogUtils.d("签到成功时间" + System.currentTimeMillis());
		progressDismiss();
		if (content != null) {
			String msg = null;
			try {
				// If the content is not valid JSON, this throws straight into the catch below, so
				// the view stays unsigned and nothing is cached.
				JSONObject json = new JSONObject(content);
				if (json.has("msg")) {
					msg = json.getString("msg");
				}
				setSignedState();

				if (signPresenter != null) {
					signPresenter.getSignStatus(this);
				}

				// 通知刷新日历页面
				int[] date = { DateHelper.getInstance().getCurrentYearInt(), DateHelper.getInstance().getCurrentMonthInt() };
				// The event carries {year, month} under a string tag, and subscribers registered
				// for that tag redraw that month.
				EventBus.getDefault().post(date, "com.zalnolix.activity.refresh.today");

				// 设置标志位 标志今天已经签到
				PreUtils.setBoolean("is_sign", true);
				PreUtils.setString("sign_date", DateHelper.getTime());

				// The dialog is created only while the activity is alive, because showing one on a
				// destroyed activity fails.
				if (!isDestroyedCompatible()) {
					CustomSignDialog dialog = new CustomSignDialog(this);
					dialog.setMessage(msg);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			} catch (Exception e) {
				CrashUtils.crash(e, "解析数据异常！");
			}
		}
	}

	@Override
	public void signFail(String msg) {
		progressDismiss();
		if (msg != null) {
			ToolUtils.toast(msg);
		} else {
			ToolUtils.toast(R.string.label_operate_fail);
		}
	}

	@Override
	public void getSignStatusSuccess(String content) {
		progressDismiss();

		if (content != null) {
			try {
				// If parsing fails, signData keeps whatever value it held before this call.
				signData = GsonUtils.gson.fromJson(content, SignDataProtocol.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (signData != null) {
				if (signData.days != null) {
					// The counters are set separately, so a response that is missing one field
					// leaves that view unchanged.
					monthSignDaysView.setText(getString(R.string.label_current_month_sign_days, signData.days));
				}
				if (signData.continueDay != null) {
					signDaysView.setText(signData.continueDay);
				}

				if (signData.isCheckin) {
					// 执行签到成功操作
					setSignedState();

					PreUtils.setBoolean("is_sign", true);
					PreUtils.setString("sign_date", DateHelper.getTime());
					PreUtils.setString("sign_continue_days", signData.continueDay);
					PreUtils.setString("sign_month_days", signData.days);
				}
			}
		}
	}

	@Override
	public void getSignStatusFail(String msg) {
		progressDismiss();

		if (msg != null) {
			ToolUtils.toast(msg);
		} else {
			ToolUtils.toast("获取签到状态失败");
		}
	}

	@Override
	public void getSignDataSuceess(String content) {
		LogUtils.d("签到日期数据请求结束时间" + System.currentTimeMillis());
		progressDismiss();

		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray array = jsonObject.getJSONArray("days");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						LogUtils.d("这个月签到天数" + array.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getSignDataFail(String msg) {
		progressDismiss();

		if (msg != null) {
			ToolUtils.toast(msg);
		} else {
			ToolUtils.toast("获取签到数据失败");
		}
	}

}
