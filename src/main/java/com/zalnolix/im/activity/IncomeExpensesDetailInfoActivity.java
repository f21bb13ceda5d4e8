/*
 * Hosts one income and expenses detail fragment inside a shared container layout. On creation it
 * sets the layout and a fixed title, shows the inherited top-right text view if it exists, then
 * places the fragment in the container.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.fragment.IncomeExpensesDetailInfoPageFragment;

public class IncomeExpensesDetailInfoActivity extends TActionActivity {

    private IncomeExpensesDetailInfoPageFragment fragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_layout);
        setTitle("收支明细");
        // The inherited topRightText can be null, so it is shown only when present.
        if(topRightText != null){
            topRightText.setVisibility(View.VISIBLE);
        }

        fragmentManager = getSupportFragmentManager();
        fragment = new IncomeExpensesDetailInfoPageFragment();
        // A new fragment is created on every onCreate, including after recreation, and replace
        // keeps only one in content_framelayout.
        fragmentManager.beginTransaction().replace(R.id.content_framelayout,fragment).commit();



    }
}
