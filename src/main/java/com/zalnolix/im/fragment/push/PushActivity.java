/*
 * Provides a test screen for the cloud push service, where each button runs one operation: it
 * shows the device id, adds or removes an alias, binds or unbinds an account, binds or unbinds
 * tags on the device, an account or an alias, and lists tags or aliases. onCreate sets the layout,
 * fetches the push service and calls initViews, which routes every button to onClick. onClick
 * dispatches on the view id, reads and checks the input boxes, then starts an asynchronous SDK
 * call whose CommonCallback later clears inputs, shows a toast and logs. A successful account bind
 * also saves the account name in SharedPreferences, and a successful unbind removes it.
 */
package com.zalnolix.im.fragment.push;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.zalnolix.android.commons.ui.BaseActivity;
import com.zalnolix.im.R;

/**
 * Serves as its own click listener, so every button registered in initViews arrives at the single
 * onClick and is told apart only by view id. Input boxes are read at click time, not cached as
 * strings.
 */
public class PushActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained once in onCreate but used only by the device-id case; every other case asks
     * PushServiceFactory for the service again.
     */
    private CloudPushService pushService;

    private EditText deviceNameView, accountInput, aliasInput, tagInput;

    /**
     * Kept as fields rather than locals so the anonymous callbacks can still read them after the
     * asynchronous call finishes; the unbind callbacks read account for their log text.
     */
    private String account, alias, tagText;

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view
        // set here.
        setContentView(R.layout.activity_push);

        //推送服务AliPushService
        pushService = PushServiceFactory.getCloudPushService();

        // Runs after the service is fetched, so both the views and pushService exist before any
        // click can arrive.
        initViews();
    }


    /**
     * Only the input boxes and the result view are kept in fields; buttons need no reference
     * because onClick identifies them by id.
     */
    private void initViews() {
        /**设备**/
        findViewById(R.id.btn_get_deviceId).setOnClickListener(this); // 获取设备信息
        this.deviceNameView = (EditText) findViewById(R.id.tv_shebei_name);// 设备名称
        findViewById(R.id.btn_add_alias).setOnClickListener(this); //添加别名
        findViewById(R.id.btn_delete_alias).setOnClickListener(this); //删除别名

        /**账号**/
        findViewById(R.id.btn_add_account).setOnClickListener(this);//账号绑定
        findViewById(R.id.btn_delete_account).setOnClickListener(this);//删除账号绑定
        this.accountInput = (EditText) findViewById(R.id.et_input_account);
        this.aliasInput = (EditText) findViewById(R.id.et_input_alias);

        /**标签**/
        findViewById(R.id.btn_add_tag).setOnClickListener(this);//绑定标签到设备
        findViewById(R.id.btn_delete_tag).setOnClickListener(this);//解绑定设备标签
        this.tagInput = (EditText) findViewById(R.id.inputTags);
        findViewById(R.id.btn_add_account_tag).setOnClickListener(this); //绑定标签到账号
        findViewById(R.id.btn_delete_account_tag).setOnClickListener(this); //解绑账号标签
        findViewById(R.id.btn_add_alias_tag).setOnClickListener(this); //绑定标签到别名
        findViewById(R.id.btn_delete_alias_tag).setOnClickListener(this); //解绑别名标签

        /**查询**/
        findViewById(R.id.btn_shebei_tag).setOnClickListener(this); // 查询设备标签
        findViewById(R.id.btn_shebei_alias).setOnClickListener(this); // 查询设备别名
        // Only the two query cases write to this view, and each replaces whatever the other
        // showed.
        this.resultView = (TextView) findViewById(R.id.tv_show_list);

    }

    @Override
    public void onClick(View v) {
        // Each case returns as soon as the call is started; success or failure is known only
        // later, inside the callback.
        switch (v.getId()) {
            case R.id.btn_get_deviceId:
                // Synchronous read; the id is put into the device name box so it can be seen or
                // copied.
                String deviceId = pushService.getDeviceId();
                deviceNameView.setText(deviceId);//设备名称
                break;
            case R.id.btn_add_alias:// 添加别名
                alias = aliasInput.getText().toString();
                // The alias is not trimmed, so text of only spaces passes this check and is sent
                // as typed.
                if (alias != null && alias.length() > 0) {
                    PushServiceFactory.getCloudPushService().addAlias(alias,
                            new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // Cleared only on success, so after a failure the typed alias
                                    // stays in place for another try.
                                    aliasInput.setText("");
                                    Toast.makeText(getApplicationContext(), "添加别名成功.", Toast.LENGTH_SHORT).show();
                                    Log.i("sanshi===", "添加别名成功.");
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    Log.e("sanshi===", "添加别名失败，errorCode: " + errorCode
                                            + ", errorMessage：" + errorMessage);
                                    // The user sees only the service's message, while the error
                                    // code appears only in the log.
                                    Toast.makeText(getApplicationContext(), "添加别名失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                                }


                            });
                } else {
                    Toast.makeText(getApplicationContext(), "请输入别名，谢谢", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.btn_delete_alias:// 删除别名
                alias = aliasInput.getText().toString();
                // Unlike adding, an empty alias does not block the call. It is only logged, with
                // the label of removing all of the device's aliases, and removeAlias still runs
                // with the empty string.
                if (alias == null || alias.length() == 0) {
                    Log.i("sanshi===","删除设备全部别名");
                }
                PushServiceFactory.getCloudPushService().removeAlias(alias, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        aliasInput.setText("");
                        Toast.makeText(getApplicationContext(), "删除别名成功.", Toast.LENGTH_SHORT).show();
                        Log.i("sanshi===", "删除别名成功.");

                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.e("sanshi===", "删除别名失败，errorCode: " + errorCode
                                + ", errorMessage：" + errorMessage);
                        Toast.makeText(getApplicationContext(), "删除别名失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();

                    }

                });
                break;
            case R.id.btn_add_account:// 账号绑定
                // Trimmed, so "  bob " is bound as "bob", and input of only spaces becomes empty
                // and reaches the else branch.
                account = accountInput.getText().toString().trim();
                if (!account.equals("") && account != null) {
                    PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            accountInput.setText("");
                            // Mode 0 is private, and commit writes synchronously. The name is
                            // stored under accountName in the "account" file, and the unbind
                            // callback removes that same key, so the two places must keep matching
                            // file and key names.
                            SharedPreferences sharedPreferences = getSharedPreferences("account", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("accountName", account);
                            editor.commit();
                            Toast.makeText(getApplicationContext(), "赞! 账号绑定成功 ~", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "@用户绑定账号 ：" + account + " 成功");

                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Toast.makeText(getApplicationContext(), "衰! 账号绑定失败 ~", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "@用户绑定账号 ：" + account + " 失败，原因 ： " + errorMessage);
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "请输入账号，谢谢", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_delete_account:// 删除账号绑定
                // No account is passed here. The field account is used only in the log text and
                // holds the last account typed for binding in this activity, or null if none was.
                PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(getApplicationContext(), "赞! 账号解绑成功 ~", Toast.LENGTH_SHORT).show();
                        Log.i("sanshi===", "@用户解绑账户 ：" + account + " 成功");
                        // The saved key is removed only after the service reports success, so on
                        // failure the stored name stays as it was.
                        SharedPreferences sharedPreferences = getSharedPreferences("account", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("accountName");
                        editor.commit();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Toast.makeText(getApplicationContext(), "衰! 账号解绑失败 ~", Toast.LENGTH_SHORT).show();
                        Log.i("sanshi===", "@用户解绑账户 ：" + account + " 失败，原因 ：" + errorMessage);
                    }
                });
                break;
            case R.id.btn_add_tag:// 绑定标签到设备
                // A null result means the tag box was empty and getTagArray has already shown the
                // format hint, so nothing else is done. When the result is not null, the call
                // below reads the same box again and gets an equal array.
                if (getTagArray() != null) {
                    int target = 1;//表示目标是设备，2表示帐号，3、 表示别名
                    String[] tags = getTagArray();
                    // This local shadows the field of the same name, so the field keeps its last
                    // typed value. Null is passed for the device and account targets, and only the
                    // alias target 3 passes real text.
                    String alias = null;
                    PushServiceFactory.getCloudPushService().bindTag(target, tags, alias, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            ((EditText) findViewById(R.id.inputTags)).setText("");
                            Toast.makeText(getApplicationContext(), "绑定标签到设备成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "绑定标签到设备成功.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("shishi===", "绑定标签到设备失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                            Toast.makeText(getApplicationContext(), "绑定标签到设备失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }


                    });
                }
                break;
            case R.id.btn_delete_tag:// 解绑定设备标签
                if (getTagArray() != null) {
                    int target = 1; //表示目标是设备，2表示帐号，3、 表示别名
                    String[] tags = getTagArray();
                    String alias = null;
                    // Same shape as the device bind, using unbindTag; the tag box keeps its text
                    // when the call fails.
                    PushServiceFactory.getCloudPushService().unbindTag(target, tags, alias, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            tagInput.setText("");
                            Toast.makeText(getApplicationContext(), "解绑设备标签成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "解绑设备标签成功.");

                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===", "解绑设备标签失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                            Toast.makeText(getApplicationContext(), "解绑设备标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_add_account_tag:// 绑定标签到账号
                if (getTagArray() != null) {
                    // Only tags, the target number and a null alias are passed; no account name is
                    // given in this call.
                    int target = 2; //表示目标是设备，2表示帐号，3、 表示别名
                    String[] tags = getTagArray();
                    String alias = null;
                    PushServiceFactory.getCloudPushService().bindTag(target, tags, alias, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            tagInput.setText("");
                            Toast.makeText(getApplicationContext(), "绑定标签到账号成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "绑定标签到账号成功.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===", "绑定标签到账号失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                            Toast.makeText(getApplicationContext(), "绑定标签到账号失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;
            case R.id.btn_delete_account_tag:// 解绑账号标签
                if (getTagArray() != null) {
                    int target = 2; //表示目标是设备，2表示帐号，3、 表示别名
                    String[] tags = getTagArray();
                    String alias = null;
                    PushServiceFactory.getCloudPushService().unbindTag(target, tags, alias, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            tagInput.setText("");
                            Toast.makeText(getApplicationContext(), "解绑账号标签成功.", Toast.LENGTH_SHORT).show();
                            Log.i("sanshi===", "解绑账号标签成功.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.e("sanshi===", "解绑账号标签失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                            Toast.makeText(getApplicationContext(), "解绑账号标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;
            case R.id.btn_add_alias_tag:// 绑定标签到别名
                if (getTagArray() != null) {
                    // Tags are checked first, so when both boxes are empty only the tag hint
                    // appears. Unlike the device and account cases, this writes the field alias.
                    alias = aliasInput.getText().toString();
                    if (alias != null && alias.length() != 0) {
                        int target = 3; //表示目标是设备，2表示帐号，3、 表示别名
                        String[] tags = getTagArray();
                        PushServiceFactory.getCloudPushService().bindTag(target, tags, alias, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                tagInput.setText("");
                                // Both boxes are cleared on success because both supplied this
                                // call.
                                aliasInput.setText("");
                                Toast.makeText(getApplicationContext(), "绑定标签到别名成功.", Toast.LENGTH_SHORT).show();
                                Log.i("sanshi===", "绑定标签到别名成功.");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Log.e("sanshi===", "绑定标签到别名失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                                Toast.makeText(getApplicationContext(), "绑定标签到别名失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入别名，谢谢", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_delete_alias_tag:// 解绑别名标签
                if (getTagArray() != null) {
                    alias = aliasInput.getText().toString();
                    // Checks run in the same order as for binding: tags, then alias, then
                    // unbindTag with target 3.
                    if (alias != null && alias.length() != 0) {
                        int target = 3; //表示目标是设备，2表示帐号，3、 表示别名
                        String[] tags = getTagArray();
                        PushServiceFactory.getCloudPushService().unbindTag(target, tags, alias, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                tagInput.setText("");
                                aliasInput.setText("");
                                Toast.makeText(getApplicationContext(), "解绑别名标签成功.", Toast.LENGTH_SHORT).show();
                                Log.i("sanshi===", "解绑别名标签成功.");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Log.e("sanshi===", "解绑别名标签失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                                Toast.makeText(getApplicationContext(), "解绑别名标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入别名，谢谢", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_shebei_tag:// 查询设备标签
                // The argument 1 matches the device target used for binding. The raw response
                // string is shown unparsed in resultView after the "标签：" prefix.
                PushServiceFactory.getCloudPushService().listTags(1, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        resultView.setText("标签：" + response);
                        Toast.makeText(getApplicationContext(), "查询设备标签成功，标签：" + response, Toast.LENGTH_SHORT).show();
                        Log.i("sanshi===", "解绑别名标签成功，标签：" + response);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.e("sanshi===", "查询设备标签失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                        Toast.makeText(getApplicationContext(), "查询设备标签失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();

                    }
                });
                break;
            case R.id.btn_shebei_alias:// 查询设备别名
                // Takes no target argument; the response is shown as is, replacing any tag listing
                // in the result view.
                PushServiceFactory.getCloudPushService().listAliases(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        resultView.setText("别名：" + response);
                        Toast.makeText(getApplicationContext(), "查询设备别名成功，别名：" + response, Toast.LENGTH_SHORT).show();
                        Log.i("sanshi===", "解绑别名标签成功，标签：" + response);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.e("sanshi===", "查询设备别名失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
                        Toast.makeText(getApplicationContext(), "查询设备别名失败，原因：" + errorMessage, Toast.LENGTH_SHORT).show();

                    }
                });
                break;

        }
    }

    // 格式化tag标签
    private String[] getTagArray() {
        // Reads the tag box, trims it and splits it on runs of spaces, so "vip new" becomes
        // {"vip", "new"}. Repeated, leading and trailing spaces give no empty elements. Empty
        // input returns null and shows a format hint, which is the only signal callers get.
        tagText = tagInput.getText().toString().trim();
        String[] tags = null;
        if (tagText != null && tagText.length() > 0) {
            // The regex " +" splits on spaces only, so a tab inside the text stays part of a tag:
            // "a\tb c" gives {"a\tb", "c"}. Leading and trailing tabs are already removed by trim.
            tags = tagText.split(" +");
        } else {
            Toast.makeText(getApplicationContext(), "请按照格式输入标签.", Toast.LENGTH_SHORT).show();
        }
        return tags;
    }

}
