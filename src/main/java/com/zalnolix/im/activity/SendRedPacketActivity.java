/*
 * Hosts the send-candy flow. The type extra picks an amount fragment for a one-to-one ("p2p") or a
 * team ("team") send, and that fragment calls next through FragmentNextInterface to move on to the
 * payment-method step. next hides the amount fragment and adds the payment fragment on top with a
 * back-stack entry. Back handling reverses this and restores the title, or finishes when the
 * payment step isn't showing.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalnolix.im.FragmentNextInterface;
import com.zalnolix.im.R;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.fragment.CandyingFragment;
import com.zalnolix.im.fragment.SelectPayMethodFragment;
import com.zalnolix.im.fragment.TeamCandyingFragment;

public class SendRedPacketActivity extends BaseActivity implements View.OnClickListener, FragmentNextInterface {
    private FragmentManager fragmentManager;
    private CandyingFragment candyingFragment;
    private TeamCandyingFragment teamCandyingFragment;
    private SelectPayMethodFragment selectPayFragment;
    private int memberCount;

    public static void  start(Activity activity, String type, int requestcode) {
        Intent in = new Intent(activity, SendRedPacketActivity.class);
        in.putExtra("type", type);
        activity.startActivityForResult(in, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_layout);
        setTitle(R.string.label_fatang);
        if (getIntent() != null)
            memberCount = getIntent().getIntExtra("membercount", 0);
        // The value passed on is the application-wide UchatApplication.memberCount, which replaces
        // whatever the membercount extra held. start never sets that extra.
        memberCount = UchatApplication.memberCount;
        initData();
    }

    protected void initData() {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");
            // A type other than p2p or team adds no fragment, leaving the content frame empty.
            if (type != null && type.equals("p2p")) {
                // The null checks stop a repeated initData from adding a second copy of the
                // fragment.
                if (candyingFragment == null) {
                    candyingFragment = new CandyingFragment();
                    candyingFragment.setFragmentNextInterface(SendRedPacketActivity.this);
                    fragmentManager.beginTransaction().add(R.id.content_framelayout, candyingFragment).commit();
                }
            } else if (type != null && type.equals("team")) {
                if (teamCandyingFragment == null) {
                    teamCandyingFragment = new TeamCandyingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("membercount", memberCount);
                    teamCandyingFragment.setArguments(bundle);
                    teamCandyingFragment.setFragmentNextInterface(SendRedPacketActivity.this);
                    fragmentManager.beginTransaction().add(R.id.content_framelayout, teamCandyingFragment).commit();
                }
            }
        }
        topCenterText.setText(getResources().getString(R.string.label_fatang));
        topLayoutBack.setOnClickListener(this);
    }

    private void handleBack() {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        // Two fragments means the amount fragment plus the payment fragment added by next. Popping
        // and removing the payment fragment brings the hidden amount fragment back.
        if (fragmentManager.getFragments().size() == 2) {
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(selectPayFragment).commit();
            topCenterText.setText("发糖");
        } else {
            finish();
        }
    }

    @Override
    public void next(Bundle bundle) {
        topCenterText.setText("选择支付方式");
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        // A single payment fragment is reused, and its arguments are replaced with each bundle.
        if (selectPayFragment == null) {
            selectPayFragment = new SelectPayMethodFragment();
            selectPayFragment.setArguments(bundle);
        } else {
            selectPayFragment.setArguments(bundle);
        }

        // The bundle's type, not the intent's, chooses which amount fragment to hide. Each type
        // uses its own back-stack name.
        if (bundle != null) {
            String type = bundle.getString("type");
            if (type.equals("p2p")) {
                if (candyingFragment != null)
                    fragmentManager.beginTransaction().hide(candyingFragment).add(R.id.content_framelayout, selectPayFragment)
                            .addToBackStack("candyingfragment").commit();
            } else if (type.equals("team")) {
                if (teamCandyingFragment != null)
                    fragmentManager.beginTransaction().hide(teamCandyingFragment).add(R.id.content_framelayout, selectPayFragment).addToBackStack("teamCandyingFragment").commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first. handleBack then decides between leaving the payment
        // step and finishing.
        super.onBackPressed();
        handleBack();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_layout_back:
                // The title-bar back arrow takes the same path as the system back key.
                onBackPressed();
                break;
        }
    }

}
