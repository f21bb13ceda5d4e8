// Stand-in for Alibaba cloud push (com.alibaba.sdk.android.push): a local push service that keeps the device's account, aliases and tags in memory.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {

    private static final LocalPushService sService = new LocalPushService();

    public static void init(Context context) {
        sService.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }

    /**
     * Unlike the real SDK, nothing goes to a push server: every call here ends at once in memory,
     * calls its callback's onSuccess on the caller's thread and never calls onFailed; only the
     * device id outlives the process.
     */
    private static class LocalPushService implements CloudPushService {
        Context context;
        private String deviceId;
        private String account;
        private final Set<String> aliases = new LinkedHashSet<String>();
        private final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();

        @Override
        public void register(Context context, CommonCallback callback) {
            if (this.context == null) {
                this.context = context.getApplicationContext();
            }
            callback.onSuccess(getDeviceId());
        }

        @Override
        public synchronized String getDeviceId() {
            if (deviceId == null) {
                SharedPreferences sp = context == null ? null : context.getSharedPreferences("push", 0);
                deviceId = sp == null ? null : sp.getString("deviceId", null);
                if (deviceId == null) {
                    // A random id replaces the one the server would issue; it is kept in
                    // preferences "push" when a context is known, and otherwise only in memory.
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    if (sp != null) {
                        sp.edit().putString("deviceId", deviceId).apply();
                    }
                }
            }
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            this.account = account;
            callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            account = null;
            callback.onSuccess("");
        }

        @Override
        public void addAlias(String alias, CommonCallback callback) {
            aliases.add(alias);
            callback.onSuccess(alias);
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            if (TextUtils.isEmpty(alias)) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            callback.onSuccess(alias);
        }

        @Override
        public void listAliases(CommonCallback callback) {
            callback.onSuccess(TextUtils.join(",", aliases));
        }

        @Override
        public void bindTag(int target, String[] tagNames, String alias, CommonCallback callback) {
            tagsOf(target, alias).addAll(Arrays.asList(tagNames));
            callback.onSuccess(TextUtils.join(",", tagNames));
        }

        @Override
        public void unbindTag(int target, String[] tagNames, String alias, CommonCallback callback) {
            tagsOf(target, alias).removeAll(Arrays.asList(tagNames));
            callback.onSuccess(TextUtils.join(",", tagNames));
        }

        @Override
        public void listTags(int target, CommonCallback callback) {
            callback.onSuccess(TextUtils.join(",", tagsOf(target, null)));
        }

        // target 1: this device, 2: the bound account, 3: an alias
        private Set<String> tagsOf(int target, String alias) {
            String key = target + ":" + (target == 2 ? account : target == 3 ? alias : "");
            Set<String> set = tags.get(key);
            if (set == null) {
                set = new LinkedHashSet<String>();
                tags.put(key, set);
            }
            return set;
        }
    }
}
