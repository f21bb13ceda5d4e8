/*
 * Home page of the sugar bowl renewal flow: it shows the due date, lets the user toggle
 * auto-renewal and opens the month-picking screen. On start it requests sugar bowl info, and
 * getSugarInfoSuccess fills the due date, stores the order id and sets the switch. Both the toggle
 * and the renew button need that order id. The renew button passes the order id, due date and auto
 * flag as the intent extras RenewAmountFragment reads. A successful renewal there posts the
 * refresh tag handled by refresh here, which requests the info again.
 */
package com.zalnolix.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.RenewAmountActivity;
import com.zalnolix.im.common.ui.widget.SwitchButton;
import com.zalnolix.im.entity.EqtInfoProtocol;
import com.zalnolix.im.iview.IAutoRenewView;
import com.zalnolix.im.iview.IChangePage;
import com.zalnolix.im.iview.IGetSugarInfoView;
import com.zalnolix.im.presenter.AutoRenewPresenter;
import com.zalnolix.im.presenter.GetSugarInfoPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 续费糖罐首页
 */
public class RenewSugarBowlFragment extends BaseFragment implements IAutoRenewView, IGetSugarInfoView {

    private View rootView;
    private Button renewAmountButton;
    private SwitchButton autoRenewSwitch;
    private RenewAmountFragment renewAmountFragment;
    private TextView dueTimeText;
    private GetSugarInfoPresenter getSugarInfoPresenter;
    private IChangePage changePage;
    private AutoRenewPresenter autoRenewPresenter;
    /**
     * Null until the first successful info response with a due time. The toggle and the renew
     * button refuse to act without it.
     */
    private String orderId;

    public void setChangePage(IChangePage changePage) {
        this.changePage = changePage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_renew_my_sugar_bowl, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        // Created only once, even if onActivityCreated runs again on the same instance.
        if (renewAmountFragment == null) {
            renewAmountFragment = new RenewAmountFragment();
        }

        getSugarInfoPresenter = new GetSugarInfoPresenter();
        getSugarInfoPresenter.attach(this);

        autoRenewPresenter = new AutoRenewPresenter();
        autoRenewPresenter.attach(this);
        if (getActivity() != null) {
            // The response comes back through getSugarInfoSuccess or getSugarInfoFail.
            getSugarInfoPresenter.getSugarInfo(getActivity());
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        autoRenewPresenter.dettach();
        getSugarInfoPresenter.dettach();
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        if (rootView != null) {
            renewAmountButton = (Button) rootView.findViewById(R.id.bt_renew_amount);
            autoRenewSwitch=(SwitchButton)rootView.findViewById(R.id.sb_toggle);

            //关闭页面事件
            TextView goBackImageView = (TextView) rootView.findViewById(R.id.icv_renew_sugar_back);
            if (goBackImageView != null) {
                goBackImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changePage != null) {
                            // Asks the host, through the callback set by setChangePage, to show
                            // page 0. Nothing happens if no callback was set.
                            changePage.change(0);
                        }
                    }
                });
            }

            /**
             * 自动续费选择事件监听
             */
            autoRenewSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    if (getActivity() != null && autoRenewPresenter != null) {
                        if (orderId != null) {
                            LogUtils.d(String.valueOf(checkState));
                            // Sends the new switch state as "true" or "false" along with the order
                            // id.
                            autoRenewPresenter.renewEqupiment(getActivity(), orderId, String.valueOf(checkState));
                        } else {
                            ToolUtils.toast("请求出错，请稍后重试");
                        }
                    }
                }
            });
            dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time);

            renewAmountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled before launching so a quick second tap cannot open the screen
                    // twice. It stays disabled, even after the empty-orderid toast, until onResume
                    // enables it.
                    renewAmountButton.setEnabled(false);
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), RenewAmountActivity.class);
                        // These keys match the extras read in
                        // RenewAmountFragment.onActivityCreated.
                        intent.putExtra("auto", autoRenewSwitch.isChoose());
                        if (orderId != null) {
                            intent.putExtra("orderid", orderId);
                            // The due date currently on screen is sent, so the next screen shows
                            // the same text.
                            intent.putExtra("duetime", dueTimeText.getText().toString());
                            getActivity().startActivity(intent);
                        } else {
                            ToolUtils.toast("orderid 空");
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this page, undoing the disable done by the renew button click.
        renewAmountButton.setEnabled(true);
    }

    @Override
    public void getSugarInfoSuccess(String s) {
        progressDismiss();
        if (getActivity() != null) {
            if (s != null) {
                LogUtils.d(s);

                try {
                    EqtInfoProtocol eqtInfo = GsonUtils.gson.fromJson(s, EqtInfoProtocol.class);
                    if (eqtInfo != null) {
                        // Fields are applied only when duetime is present. Without it the whole
                        // response is ignored and orderId keeps its old value.
                        if (eqtInfo.duetime != null) {
                            dueTimeText.setText(eqtInfo.duetime);
                            orderId = eqtInfo.orderId;
                            // Only the exact string "true" turns the switch on. A null auto field
                            // throws, and the catch below swallows it along with parse errors.
                            if (eqtInfo.auto.equals("true")) {
                                autoRenewSwitch.setCheck(true);
                            } else {
                                autoRenewSwitch.setCheck(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.refresh.candy")
    public void refresh(String refresh) {
        if (refresh.equals("true")) {
            // Only the payload "true" triggers a reload. The bus delivers this on the main thread.
            getSugarInfoPresenter.getSugarInfo(getActivity());
        }
    }

    @Override
    public void getSugarInfoFail(String s) {
        progressDismiss();
        if (s != null) {
            if (getActivity() != null) {
                LogUtils.d(s);
                ToolUtils.toast(s);
                // Stores "false" under the "haseqt" preference key, the same key
                // SelectPayMethodFragment sets from its pay-method response.
                PreUtils.setString("haseqt", "false");
            }

        }
    }

    @Override
    public void autoRenewSuccess(String s) {
        if (s != null) {
            if (getActivity() != null) {
                ToolUtils.toast(s);
            }
        }

    }

    @Override
    public void autoRenewFail(String s) {

        if(getActivity()!=null){
            if(s!=null){
                ToolUtils.toast(s);
            }
        }

    }

}
