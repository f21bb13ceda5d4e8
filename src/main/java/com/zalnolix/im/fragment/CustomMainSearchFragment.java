/*
 * Builds a menu screen of labeled rows from an inflated layout and sends clicks on some rows to a
 * QR scanner, a fragment-hosting activity or a web page. onCreateView inflates and keeps rootView,
 * and onActivityCreated then calls initItems, which needs that view. A stored boolean preference
 * controls a badge on the scan row: the badge shows until the scan row is clicked, which hides it
 * and saves the flag. A helper can also post a token request and open a web page whose URL ends
 * with the returned token.
 */
package com.zalnolix.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.CommonFragmentActivity;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;
import com.zalnolix.im.zxing.activity.CaptureActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomMainSearchFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout scanLayout;
    private LinearLayout friendLayout;
    /**
     * Passed to startActivityForResult when the scanner is launched; it is public, static and not
     * final, so other code can read or change it.
     */
    public static int REQUEST_CODE = 1000;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself; rootView is kept for
        // the lookups in initItems and setupItem.
        rootView = inflater.inflate(R.layout.fragment_search_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set here.
        initItems();
    }

    private void initItems() {
        if (rootView != null) {
            // Rows built with isShowHint true get no click listener, so of these rows only scan,
            // shopping and game can reach onClick.
            friendLayout = setupItem(R.id.layout_friend, "朋友圈", true, R.drawable.search_friend, true);
            scanLayout = setupItem(R.id.layout_scan, "扫一扫", false, R.drawable.search_scan, false);
            setupItem(R.id.layout_nearby_person, "附近的人", true, R.drawable.search_nearby_per, true);


            setupItem(R.id.layout_shopping, "购物", false, R.drawable.search_shopping, false);
            setupItem(R.id.layout_game, "游戏", false, R.drawable.search_game, true);
            // Until a scan click saves the flag as true, the scan row shows its badge; iv_hint is
            // a separate view from the tv_hint text that setupItem toggles.
            if(!Preferences.getBoolean("is_click_scan")){
                scanLayout.findViewById(R.id.iv_hint).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Items showing a hint are not clickable and have no arrow.
     */
    private LinearLayout setupItem(int id, String label, boolean isShowHint, int iconRes, boolean isHideBottomLine) {
        // Each id must name a LinearLayout holding the item_label, item_image, ll_arrow, tv_hint
        // and view_bottom_line children, or the cast or a lookup fails.
        LinearLayout viewGroup = (LinearLayout) rootView.findViewById(id);
        TextView textView = (TextView) viewGroup.findViewById(R.id.item_label);
        textView.setText(label);
        ImageView iv = (ImageView) viewGroup.findViewById(R.id.item_image);
        iv.setImageResource(iconRes);
        viewGroup.findViewById(R.id.ll_arrow).setVisibility(isShowHint ? View.GONE : View.VISIBLE);
        viewGroup.findViewById(R.id.tv_hint).setVisibility(isShowHint ? View.VISIBLE : View.GONE);
        // For example, the nearby row passes true, so its arrow is GONE, its hint text is VISIBLE
        // and a null listener leaves it unclickable.
        viewGroup.setOnClickListener(isShowHint ? null : this);
        viewGroup.findViewById(R.id.view_bottom_line).setVisibility(isHideBottomLine ? View.GONE : View.VISIBLE);
        return viewGroup;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive without an attached activity are ignored, since every branch needs it
        // as a Context.
        if (getActivity()==null)return;
        switch (v.getId()) {
            case R.id.layout_scan:
                // The badge is hidden and the flag saved only on the first scan click; later
                // clicks go straight to the scanner.
                if(!Preferences.getBoolean("is_click_scan")){
                    scanLayout.findViewById(R.id.iv_hint).setVisibility(View.GONE);
                    Preferences.saveBoolean("is_click_scan",true);
                }
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CODE);
                break;
            case R.id.layout_shopping:
                CommonFragmentActivity.startActivityResult(getActivity(), 1,0);
                break;
            case R.id.layout_game:
                // Opens the fixed game page directly, without fetching a token first.
                WebActivity.startActivity(getActivity(),new WebIntent("游戏","http://m.game.chatapp.example/?arg=chatapp-im",4,false));
                break;
        }
    }

    /**
     * Fetches a game token and opens the game page with the token appended to the given URL.
     */
    private void openGameWithToken(final String url){
        if(getActivity()==null)return;
        // Posts an empty parameter map; failures log and show a toast, and tgtInvalid does
        // nothing.
        AppNetUtils.post(getActivity(),"http://api.chatapp.example/api/v1/game/bsmz-token", new HashMap<String, String>(), new UchatCallBack() {
            @Override
            public void failure(String errorCode, String errorMsg) {
                LogUtils.d("getToken-"+errorMsg);
                ToolUtils.toast("获取token失败");
            }
            @Override
            public void tgtInvalid(String errorMsg) {
            }

            @Override
            public void success(String result) {
                LogUtils.d("getToken----received");
                if (result != null) {
                    try {
                        JSONObject jsData = new JSONObject(result);
                        // JSONObject.get throws when "token" is absent, so a missing token goes to
                        // the catch below instead of opening the page.
                        if (jsData.get("token") != null) {
                            String token = jsData.getString("token");
                            // The token is appended with no separator, so a url ending in "t="
                            // plus the token "abc" gives a url ending in "t=abc"; the caller must
                            // pass a url ready to take it.
                            String s = new StringBuilder(url).append(token).toString();
                            LogUtils.d("获取之后的token的rul地址————"+url);
                            WebActivity.startActivity(getActivity(),new WebIntent("游戏",s,4,false));
                        }
                    } catch (Exception e) {
                        // Parse errors are reported through CrashUtils.crash with a message
                        // instead of being rethrown.
                        CrashUtils.crash(e, "解析宝石迷阵中token验证用户信息数据异常！");
                    }
                }
            }
        });
    }

}
