/*
 * Shows a static introduction page with one button that launches an external app through
 * StartAppUtils, passing a package id, a version endpoint and a tag.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnolix.im.R;
import com.zalnolix.im.util.StartAppUtils;

public class BestkeepIntroduceFragment extends BaseFragment {
   private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.bestkeep_introduce_frag_layout,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired only after onCreateView has inflated rootView and while the fragment is
        // attached to an activity. The click handler needs getActivity() for the launch.
        if(rootView!=null&&getActivity()!=null){
            getTopLayoutViewId(rootView);
            Button goShopping= (Button) rootView.findViewById(R.id.bt_go_shopping);
            goShopping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartAppUtils.startZalnolixAPP(getActivity(), "cn.bestkeep", "http://api.shop.example/v1/version/android", "BESTKEEP");
                }
            });
            // topCenterText may still be null after getTopLayoutViewId, so the title is set only
            // when it exists.
            if(topCenterText!=null)topCenterText.setText("购物");
            setHintText("发现");
        }
    }
}
