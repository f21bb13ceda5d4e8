/*
 * First step of the two-step profile setup, where the user picks a sex. The next button starts
 * disabled and grey. Tapping either sex's icon or label records the choice, swaps both icons to
 * show the selection and enables the button. The button then adds MineSetFragment, passing the
 * choice as the string "true" or "false".
 */
package com.zalnolix.im.mine.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.fragment.AppFragment;

public class MineSexFragment extends AppFragment {

    private Button nextBT;
    private ImageView manImageView;
    private ImageView womanImageView;
    /**
     * Defaults to false, but the next button stays unusable until a choice is made, because
     * setSexImage is the only place here that enables it.
     */
    private boolean isMan;


    public static MineSexFragment newInstance() {
        return new MineSexFragment();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        getTopLayoutViewId(rootView);
        // Hides the title bar's left and hint texts; the center shows the step "1/2".
        topLeftText.setVisibility(View.GONE);
        topHintText.setVisibility(View.GONE);
        topCenterText.setText("1/2");
        // Both text labels are registered with this listener and select the same sex as their
        // icons.
        TextView manTV = (TextView) findId(rootView, R.id.tv_sex_man);
        manTV.setOnClickListener(this);
        TextView womanTV = (TextView) findId(rootView, R.id.tv_sex_woman);
        womanTV.setOnClickListener(this);

        nextBT = (Button) findId(rootView, R.id.btn_sex_next);
        nextBT.setOnClickListener(this);

        manImageView = (ImageView) findId(rootView, R.id.iv_sex_man);
        manImageView.setOnClickListener(this);

        womanImageView = (ImageView) findId(rootView, R.id.iv_sex_woman);
        womanImageView.setOnClickListener(this);
        // Stays disabled with the unpressed background until setSexImage runs.
        nextBT.setBackgroundResource(R.drawable.button_unpressed);
        nextBT.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_sex_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sex_man:
            case R.id.iv_sex_man:
                isMan = true;
                setSexImage(isMan);
                break;

            case R.id.tv_sex_woman:
            case R.id.iv_sex_woman:
                isMan = false;
                setSexImage(isMan);
                break;

            case R.id.btn_sex_next:
                // Adds the second step through the host activity, passing the choice as a string,
                // for example "true" for man.
                mActivity.addFragment(MineSetFragment.newInstance(String.valueOf(isMan)));
                break;
            default:
                break;
        }
    }

    // 设置Sex对应的图标变化
    private void setSexImage(boolean isMan) {
        LogUtils.d("setSexImage=======================");
        // Any selection enables the button, and nothing in this fragment disables it again.
        nextBT.setEnabled(true);
        nextBT.setBackgroundResource(R.drawable.button_red_background);
        if (isMan) {
            manImageView.setImageResource(R.drawable.uchat_sex_man_pressed);
            womanImageView.setImageResource(R.drawable.uchat_sex_woman_normal);
        } else {
            manImageView.setImageResource(R.drawable.uchat_sex_man_normal);
            womanImageView.setImageResource(R.drawable.uchat_sex_woman_pressed);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
