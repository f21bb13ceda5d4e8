/*
 * Collects the candy count, greeting text and number of grabbers for a team candy send. It
 * validates them when the button is pressed and hands them on as a Bundle through the
 * FragmentNextInterface that the host set. onActivityCreated finds the views first, then attaches
 * listeners that use them, then resolves the colours for the over-limit highlight. While the count
 * is typed, a watcher highlights the label, unit and field and shows the hint once the number
 * exceeds 2000.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolix.im.FragmentNextInterface;
import com.zalnolix.im.R;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.util.ToolUtils;

public class TeamCandyingFragment extends BaseFragment {

	private View rootView;
	private EditText copiesEdit;
	private EditText contentEdit;
	private EditText grabCountEdit;
	private Button sendButton;
	/**
	 * Set by the host through setFragmentNextInterface; while it is null a form that passes every
	 * check is simply not sent on.
	 */
	private FragmentNextInterface nextInterface;

	private int highlightColor;
	private int normalColor;
	private TextView hintView;
	private TextView labelView;
	private TextView labelUnitView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_team_send_packet_layout,
				container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initListeners();
		initColors();
	}

	private void initColors() {
		if (getActivity() != null) {
			int memberCount = 0;
			if (getActivity().getIntent() != null) {
				memberCount = getActivity().getIntent().getIntExtra(
						"membercount", 0);
			}
			highlightColor = getResources().getColor(R.color.red_ff4876);
			normalColor = getResources().getColor(R.color.color_black_333333);

		}

	}

	private void initListeners() {
		if (sendButton != null) {
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String grabCountStr = grabCountEdit.getText().toString();
					String contentStr = contentEdit.getText().toString();
					String countStr = copiesEdit.getText().toString();
					int count, grabCount;
					// Unparseable text becomes 0, so it fails the "< 1" checks below with the same
					// prompt as empty input.
					try { count = Integer.parseInt(countStr); } catch (NumberFormatException e) { count = 0; }
					try { grabCount = Integer.parseInt(grabCountStr); } catch (NumberFormatException e) { grabCount = 0; }

					// Checks run in order and stop at the first failure: count in 1..2000, then
					// grabbers in 1..group size, then at least two candies per grabber.
					if (countStr.equals("")
							|| (count < 1)) {
						ToolUtils.toast("请输入发糖颗数");
					} else if (count > 2000) {
						ToolUtils.toast("一次最多只能发2000颗糖");
					} else {

						if (contentStr.equals("")) {
							// A blank greeting is replaced by a default text rather than rejected.
							contentStr = "土豪发糖啦~";
						}
						if (grabCountStr.equals("")
								|| grabCount < 1) {
							ToolUtils.toast("请输入抢糖人数");
						} else if (grabCount > UchatApplication.memberCount) {
							ToolUtils.toast("抢糖人数不能大于本群人数");

						} else {

							try {
								// Each grabber must get at least two candies: 10 candies allow 5
								// grabbers (5*2 = 10 is not greater than 10), while 6 grabbers (12
								// > 10) are rejected.
								if (Integer.valueOf(grabCountStr) * 2 > Integer
										.valueOf(countStr)) {
									ToolUtils
											.toast(getActivity()
													.getString(
															R.string.label_qiangtangrenshuxiaoyudengyu));
									return;
								}

							} catch (NumberFormatException e) {
								e.printStackTrace();
								ToolUtils.toast("类型转换错误");
								return;
							}

							if (nextInterface != null) {
								// The values go out as the strings typed, with "type" fixed to
								// "team" and "num" holding the grabber count.
								Bundle b = new Bundle();
								b.putString("count", countStr);
								b.putString("content", contentStr);
								b.putString("type", "team");
								b.putString("num", grabCountStr);
								nextInterface.next(b);
							}

						}
					}

				}

		
			});
		}

		copiesEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Highlighting uses the same 2000 limit as sending. Empty or non-numeric text leaves
				// the current style unchanged.
				if (cs.length() > 0) {
					try {
						updateHintStyle(Integer.parseInt(cs.toString()) > 2000);
					} catch (NumberFormatException e) {
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * 更新提示样式
	 */
	private void updateHintStyle(boolean flag) {

		// True shows the hint and paints the label, unit and count in the highlight colour; false
		// hides the hint and restores the normal colour.
		hintView.setVisibility(flag ? View.VISIBLE : View.GONE);
		labelView.setTextColor(flag ? highlightColor : normalColor);
		labelUnitView.setTextColor(flag ? highlightColor : normalColor);
		copiesEdit.setTextColor(flag ? highlightColor : normalColor);

	}

	private void initViews() {
		if (rootView != null) {
			sendButton = (Button) rootView.findViewById(R.id.bt_candying);
			contentEdit = (EditText) rootView
					.findViewById(R.id.et_candying_content);
			grabCountEdit = (EditText) rootView
					.findViewById(R.id.et_grab_persons);
			copiesEdit = (EditText) rootView
					.findViewById(R.id.et_candying_copies);
			// The greeting field gets the shared emoji input filter.
			contentEdit
					.setFilters(new InputFilter[] { ToolUtils.emojiFilter });

			hintView = (TextView) rootView
					.findViewById(R.id.tv_send_candy_hint);
			labelView = (TextView) rootView
					.findViewById(R.id.tv_send_candy_label);
			labelUnitView = (TextView) rootView
					.findViewById(R.id.tv_send_candy_label_unit);
			// The hint starts hidden until the typed count passes 2000.
			hintView.setVisibility(View.GONE);
		}

	}

	public void setFragmentNextInterface(FragmentNextInterface f) {
		nextInterface = f;
	}

}
