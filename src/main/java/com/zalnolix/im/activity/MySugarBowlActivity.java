/*
 * Hosts the sugar bowl screens in one container. checkDestroyed wraps the content_framelayout view
 * in a LoadDataView, then onCreate adds OpenSugarBowlFragment. GetSugarInfoPresenter is attached
 * with this activity as its callback target. Its success and failure callbacks set the
 * LoadDataView status and add one of the two bowl fragments, picked by Random.nextInt(2).
 * Fragments call next with a Bundle to push RenewAmountFragment onto the back stack.
 * checkDestroyed must run after setContentView, because it moves a view from that layout.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.FragmentNextInterface;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.entity.ViewStatus;
import com.zalnolix.im.fragment.OpenSugarBowlFragment;
import com.zalnolix.im.fragment.RenewAmountFragment;
import com.zalnolix.im.fragment.RenewSugarBowlFragment;
import com.zalnolix.im.iview.IGetSugarInfoView;
import com.zalnolix.im.presenter.GetSugarInfoPresenter;
import com.zalnolix.im.view.LoadDataView;

import java.util.Random;

/**
 * 我的糖罐activity
 */

public class MySugarBowlActivity extends BaseActivity implements FragmentNextInterface, IGetSugarInfoView {

    /**
     * Fetched in onCreate and fetched again in showFragment if still null.
     */
    private FragmentManager fragmentManager;
    private OpenSugarBowlFragment openSugarBowlFragment;//未开通糖果页面fragment
    private RenewSugarBowlFragment renewSugarBowlFragment;//已开通糖果页面fragment
    private RenewAmountFragment renewAmountFragment;//密码页面fragment
    private GetSugarInfoPresenter presenter;//获取详情的的presenter
    /**
     * Created in checkDestroyed and left null when the container has no parent; every use below is
     * guarded by a null check.
     */
    private LoadDataView loadDataView;//加载的页面。


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_layout);
        setTitle(getString(R.string.my_sugar_bowl));
        setHintText("我的");
        checkDestroyed();
        fragmentManager = getSupportFragmentManager();
        presenter = new GetSugarInfoPresenter();
        presenter.attach(this);

        if (loadDataView != null) {
            // Tapping the error view only resets the status to START; no request is issued here.
            loadDataView.setErrorListner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDataView.changeStatusView(ViewStatus.START);
                }
            });
        }

        // Index 0 adds OpenSugarBowlFragment before any presenter result arrives.
        showFragment(0);
    }

    private void checkDestroyed() {

        View view = findViewById(R.id.content_framelayout);
        // The original container is given to LoadDataView, which takes its place in the parent;
        // addView without an index puts it after any remaining siblings.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
            loadDataView = new LoadDataView(this, view);
            viewGroup.addView(loadDataView);
        }

    }


    /**
     * 根据索引显示的fragment
     *
     * @param index 索引 0 开通密码页面,1 修改密码页面
     */
    private void showFragment(int index) {

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        switch (index) {
            // Each case creates its fragment once and adds it only if not already added, so
            // repeated calls with one index do not stack copies. Index 1 does not remove the index
            // 0 fragment, so both can sit in the container. Any other index does nothing.
            case 0:
                if (openSugarBowlFragment == null) {
                    openSugarBowlFragment = new OpenSugarBowlFragment();
                }
                if (!openSugarBowlFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.content_framelayout, openSugarBowlFragment)
                            .commit();
                }

                break;
            case 1:
                if (renewSugarBowlFragment == null) {
                    renewSugarBowlFragment = new RenewSugarBowlFragment();
                }
                if (!renewSugarBowlFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.content_framelayout, renewSugarBowlFragment)
                            .commit();
                }
                break;
        }
    }

    /**
     * 获取成功，更新ui
     */
    @Override
    public void getSugarInfoSuccess(String data) {

        if (loadDataView != null) {
            loadDataView.changeStatusView(ViewStatus.SUCCESS);
            LogUtils.d(data);
            // nextInt(2) returns 0 or 1, so either fragment may be added; a fragment added earlier
            // stays in place.
            showFragment(new Random().nextInt(2));
        }
    }

    /**
     * 获取失败，更新ui。
     *
     * @param error
     */
    @Override
    public void getSugarInfoFail(String error) {

        if (loadDataView != null) {
            loadDataView.changeStatusView(ViewStatus.FAILURE);

            LogUtils.d(error + "");
            // Failure also adds a fragment chosen the same way as on success.
            showFragment(new Random().nextInt(2));
        }
    }


    /**
     * 业务逻辑的相应
     *
     * @param mbundle
     */
    @Override
    public void next(Bundle mbundle) {

        if (mbundle != null) {
            // Only the value "1" under "opensugar" adds RenewAmountFragment; any other bundle is
            // ignored.
            if (mbundle.getString("opensugar").equals("1")) {

                if (fragmentManager != null) {
                    fragmentManager = getSupportFragmentManager();
                }
                if (renewAmountFragment == null) {
                    renewAmountFragment = new RenewAmountFragment();
                }

                // The back stack entry named "0" lets Back remove RenewAmountFragment and show the
                // fragment underneath again.
                fragmentManager.beginTransaction().add(R.id.content_framelayout, renewAmountFragment)
                        .addToBackStack("0").commit();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with presenter.attach in onCreate.
        presenter.dettach();
    }

}
