/*
 * Offers to open the user's sugar bowl with a switch, checked at start, and a button that sends a
 * buy request through BuySugarPresenter. On success the preference "haseqt" is set to "true", the
 * sugar bowl screen opens and the host activity finishes. On failure the message is shown; if it
 * contains "本装备", the same preference is set and the host finishes.
 */
package com.zalnolix.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.SugarFragmentActivity;
import com.zalnolix.im.common.ui.widget.SwitchButton;
import com.zalnolix.im.iview.IBuySugarView;
import com.zalnolix.im.presenter.BuySugarPresenter;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

/***
 * 开通糖碗弹出界面
 */

public class OpenSugarBowlFragment extends BaseFragment implements IBuySugarView {

    private BuySugarPresenter presenter;
    private Button grabButton;
    private SwitchButton choseButton;

    private View rootview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_open_my_sugar_bowl, container, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The click listener is set before the presenter exists, so it checks presenter for null
        // and ignores taps until attach has run.
        setupGrabButton();
        presenter = new BuySugarPresenter();
        presenter.attach(this);
    }

    private void setupGrabButton() {

        if (grabButton != null) {
            grabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    if (presenter == null) return;
                    // The progress dialog is shown only when it is not already visible, so
                    // repeated taps do not open another.
                    if (loadingProgress != null && !loadingProgress.isShowing()) {
                        loadingProgress.show(true);
                    }
                    // The switch state goes in the second argument as "true" or "false"; "1" and
                    // "false" are passed as they stand.
                    presenter.buySugar(getActivity(), "1", String.valueOf(choseButton.isChoose()), "false");

                }
            });
        }

    }

    private void initViews() {
        choseButton = (SwitchButton) rootview.findViewById(R.id.setting_item_toggle);
        // The switch starts checked, so if the user never touches it, "true" is sent.
        choseButton.setCheck(true);
        grabButton = (Button) rootview.findViewById(R.id.bt_grab_candy);
    }


    @Override
    public void buySugarSuccess(String info) {
        progressDismiss();
        if (getActivity() == null) return;
        // A null info on success only shows a failure toast; no preference is stored and the
        // screen stays open.
        if (info != null) {
            ToolUtils.toast(info);
            PreUtils.setString("haseqt", "true");
            //跳转到糖碗
            Intent intent = new Intent(getActivity(), SugarFragmentActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            ToolUtils.toast("开通失败");
        }
    }

    @Override
    public void buySugarFail(String info) {
        progressDismiss();
        if (getActivity() == null || info == null) return;
        LogUtils.d(info);
        ToolUtils.toast(info);
        // This text match is the only failure case that stores the preference and closes the host;
        // any other failure leaves the screen open.
        if (info.contains("本装备")) {
            PreUtils.setString("haseqt", "true");
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attach in onActivityCreated.
        presenter.dettach();
    }
}
