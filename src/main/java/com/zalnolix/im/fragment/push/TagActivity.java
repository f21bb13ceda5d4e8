/*
 * Screen for binding and unbinding push tags through the Alibaba cloud push service, using
 * space-separated tags typed into one text field. Each of the six buttons goes to onClick. onClick
 * calls getTags to read and split the field, then calls bindTag or unbindTag with a target code of
 * 1, 2 or 3, plus a callback. On success the callback clears the field and shows a toast. On
 * failure it logs the error code and message and toasts the message. initViews must run before any
 * click, because the buttons and the callbacks both rely on the field it looks up.
 */
package com.zalnolix.im.fragment.push;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.zalnolix.android.commons.ui.BaseActivity;
import com.zalnolix.im.R;

public class TagActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the last trimmed input; it is overwritten on every getTags call and read only inside
     * getTags.
     */
    private String tagText;
    /**
     * Written only by the two alias cases in onClick.
     */
    private String alias;

    /**
     * Looked up in initViews and read or cleared by getTags and every success callback, so it is
     * null until onCreate has run.
     */
    private EditText inputTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // Must follow setContentView: findViewById searches the inflated layout, so calling it
        // earlier would return null views and setOnClickListener would throw NullPointerException.
        initViews();
    }

    /**
     * Registers this activity as the single listener for all six buttons, so onClick has to tell
     * them apart by view id.
     */
    private void initViews() {
        inputTags = (EditText) findViewById(R.id.inputTags);

        findViewById(R.id.btn_add_tag).setOnClickListener(this);
        findViewById(R.id.btn_delete_tag).setOnClickListener(this);
        findViewById(R.id.btn_add_account_tag).setOnClickListener(this);
        findViewById(R.id.btn_delete_account_tag).setOnClickListener(this);
        findViewById(R.id.btn_add_alias_tag).setOnClickListener(this);
        findViewById(R.id.btn_delete_alias_tag).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // An id that is not listed matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btn_add_tag:
                // getTags runs twice here, once as the guard and once for the argument, and each
                // call re-reads and re-splits the field. If the field is empty, the guard call
                // shows the format toast and returns null, so nothing is sent. For example, "
                // news  sports " gives ["news", "sports"].
                if (getTags() != null) {
                    // Target 1 with a null alias; the callback runs later, after the request
                    // completes.
                    PushServiceFactory.getCloudPushService().bindTag(1, getTags(), null, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The field is cleared only on success, so after a failure the typed
                            // tags stay in place for a retry.
                            inputTags.setText("");
                            Toast.makeText(getApplicationContext(), "绑定标签到设备成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "绑定标签到设备成功.");
                        }
                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("shishi===","绑定标签到设备失败，errorCode: " + errorCode + ", errorMessage："+errorMessage);
                            Toast.makeText(getApplicationContext(), "绑定标签到设备失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_delete_tag:
                if(getTags() != null){
                    // Mirrors the bind case above with the same target 1 and null alias, but
                    // removes the tags instead.
                    PushServiceFactory.getCloudPushService().unbindTag(1, getTags(), null, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            inputTags.setText("");
                            Toast.makeText(getApplicationContext(), "解绑设备标签成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "解绑设备标签成功.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===","解绑设备标签失败，errorCode: " + errorCode + ", errorMessage："+errorMessage);
                            Toast.makeText(getApplicationContext(), "解绑设备标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_add_account_tag:
                if (getTags() != null) {
                    // Target 2 belongs to the account buttons and, like target 1, passes a null
                    // alias.
                    PushServiceFactory.getCloudPushService().bindTag(2, getTags(), null, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            inputTags.setText("");
                            Toast.makeText(getApplicationContext(), "绑定标签到账号成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "绑定标签到账号成功.");
                        }
                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===","绑定标签到账号失败，errorCode: " + errorCode + ", errorMessage："+errorMessage);
                            Toast.makeText(getApplicationContext(), "绑定标签到账号失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_delete_account_tag:
                if(getTags() != null){
                    // Unbinds the typed tags for target 2, the counterpart of the account bind
                    // case.
                    PushServiceFactory.getCloudPushService().unbindTag(2, getTags(), null, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            inputTags.setText("");
                            Toast.makeText(getApplicationContext(), "解绑账号标签成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "解绑账号标签成功.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===","解绑账号标签失败，errorCode: " + errorCode + ", errorMessage："+errorMessage);
                            Toast.makeText(getApplicationContext(), "解绑账号标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_add_alias_tag:
                if (getTags() != null) {
                    alias = "";
                    if (alias == null || alias.length() == 0) {
                        Toast.makeText(getApplicationContext(), "请输入别名，谢谢", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Target 3 is the only target that passes a non-null alias to bindTag.
                    PushServiceFactory.getCloudPushService().bindTag(3, getTags(), alias, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            inputTags.setText("");
                            Toast.makeText(getApplicationContext(), "绑定标签到别名成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "绑定标签到别名成功.");
                        }
                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===","绑定标签到别名失败，errorCode: " + errorCode + ", errorMessage："+errorMessage);
                            Toast.makeText(getApplicationContext(), "绑定标签到别名失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_delete_alias_tag:
                if(getTags() != null){
                    alias = "";
                    if (alias == null || alias.length() == 0) {
                        Toast.makeText(getApplicationContext(), "请输入别名，谢谢", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The alias counterpart of the bind call above, passing the same target 3 and
                    // alias to unbindTag.
                    PushServiceFactory.getCloudPushService().unbindTag(3, getTags(), alias, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            inputTags.setText("");
                            Toast.makeText(getApplicationContext(), "解绑别名标签成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "解绑别名标签成功.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===","解绑别名标签失败，errorCode: " + errorCode + ", errorMessage："+errorMessage);
                            Toast.makeText(getApplicationContext(), "解绑别名标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
        }
    }

    /**
     * 将输入的标签处理成String[]类型
     */
    private String[] getTags() {
        // null tells callers that there are no usable tags, and every case in onClick checks for
        // it before sending.
        String[] tagStrings = null;
        // Trimming first means input made only of whitespace counts as empty and takes the toast
        // branch.
        tagText = inputTags.getText().toString().trim();
        if (tagText != null && tagText.length() > 0) {
            // The trimmed text is split on runs of spaces, so "a  b", " a b" and "a b " all give
            // no empty elements.
            tagStrings = tagText.split(" +");
        } else {
            // The user is warned here, so callers only need to skip the request when they get
            // null.
            Toast.makeText(getApplicationContext(), "请按照格式输入标签.", Toast.LENGTH_SHORT).show();
        }
        return tagStrings;
    }
}
