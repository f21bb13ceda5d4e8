/*
 * Lets the user pick one of three mute durations and passes the choice, in hours, to an IConfim
 * callback. The selection is held only in which of three check icons is visible: row clicks call
 * showSelectedIcon, and transData reads the visible icon back as 1, 12 or 24 hours. The one-hour
 * row is clicked in code at start to give a default, and both the top-left text and the confirm
 * button send the choice.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;

public class ForbidSpeakTimeSelectFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout oneHourLayout;
    private ImageView oneHourIcon, twelveHourIcon, twentyFourHourIcon;
    /**
     * Receives the chosen hours. It must be set through setiConfim before transData runs, or the
     * choice is dropped.
     */
    private IConfim iConfim;

    public void setiConfim(IConfim iConfim) {
        this.iConfim = iConfim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_fragment_forbid_speak_team_tiem_select, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The simulated click runs the one-hour listener set in initViews, so the one-hour icon
        // starts visible and the other two start hidden.
        oneHourLayout.performClick();
    }

    private void initViews() {
        // Fills the inherited top bar views; they may be null, hence the checks below.
        getTopLayoutViewId(rootView);
        if (topCenterText != null) {
            topCenterText.setText("禁言时长");
            topCenterText.setVisibility(View.VISIBLE);
        }
        if (topLeftText != null) {
            topLeftText.setOnClickListener(this);
        }


        oneHourLayout = (LinearLayout) rootView.findViewById(R.id.ll_one_hour);
        LinearLayout twelveHourLayout = (LinearLayout) rootView.findViewById(R.id.ll_twelve_hour);
        LinearLayout twentyFourHourLayout = (LinearLayout) rootView.findViewById(R.id.ll_twenty_four_hour);

        oneHourIcon = (ImageView) rootView.findViewById(R.id.iv_one_hour);
        twelveHourIcon = (ImageView) rootView.findViewById(R.id.iv_twelve_hour);
        twentyFourHourIcon = (ImageView) rootView.findViewById(R.id.iv_twenty_four_hour);
        Button confimButton = (Button) findId(R.id.bt_confim);
        confimButton.setOnClickListener(this);
        if (getActivity() != null) {
            oneHourLayout.setOnClickListener(this);
            twelveHourLayout.setOnClickListener(this);
            twentyFourHourLayout.setOnClickListener(this);
        }
    }

    /**
     * For num 1, 2 or 3, shows the matching icon and hides the other two. Any other value hides
     * all three, and then transData sends nothing.
     */
    private void showSelectedIcon(int num) {
        oneHourIcon.setVisibility(num == 1 ? View.VISIBLE : View.GONE);
        twelveHourIcon.setVisibility(num == 2 ? View.VISIBLE : View.GONE);
        twentyFourHourIcon.setVisibility(num == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving through the top-left text sends the current choice, just as confirm does.
            case R.id.top_left_textivew:
                LogUtils.d("走了fragment中的onclick");
                transData();
                break;
            case R.id.bt_confim:
                transData();
                break;
            case R.id.ll_one_hour:
                showSelectedIcon(1);
                break;
            case R.id.ll_twelve_hour:
                showSelectedIcon(2);
                break;
            case R.id.ll_twenty_four_hour:
                showSelectedIcon(3);
                break;
            default:
                break;
        }
    }


    /***
     * 返回数据的接口
     * 一次只能返回一个数据，用时注意。
     */
    public void transData() {
        if (iConfim != null) {
            // Icons are checked in order, and showSelectedIcon leaves at most one visible.
            // Example: a visible twelve-hour icon gives confirmSelectTime(12).
            if (oneHourIcon.getVisibility() == View.VISIBLE) {
                iConfim.confirmSelectTime(1);
            } else if (twelveHourIcon.getVisibility() == View.VISIBLE) {
                iConfim.confirmSelectTime(12);
            } else if (twentyFourHourIcon.getVisibility() == View.VISIBLE) {
                iConfim.confirmSelectTime(24);
            }
        }

    }


    /**
     * Callback that receives the selected duration in hours: 1, 12 or 24.
     */
    public interface IConfim {
        void confirmSelectTime(int time);
    }
}
