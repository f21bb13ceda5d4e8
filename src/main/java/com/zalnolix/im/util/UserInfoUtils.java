/*
 * Static helpers for user profile data drawn from NimUserInfoCache and local preferences. They
 * cover a signature lookup with an empty-string fallback, membership based on a stored level, a
 * profile-completeness check, and wrapping a user as a peer-to-peer recent contact.
 */
package com.zalnolix.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.entity.CustomRecentContact;

public class UserInfoUtils {

    /************获取用户的签名**************/

    public static String getSignNature(String account) {

        if (account != null) {
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(account);
            if (userInfo != null && userInfo.getSignature() != null) {
                return userInfo.getSignature();
            }
        }

        return "";

    }

    public static boolean isMember(Context context) {
        // Membership depends only on the stored "level" preference; a missing key reads as 0, so
        // the user is not a member.
        int level = PreUtils.getInt("level", 0);
        if (level > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInfoIntact(NimUserInfo nimUserInfo) {
        boolean isInfoIntact = false;
        // The argument must not be null; a profile counts as complete only with a male or female
        // gender plus a non-empty avatar and birthday.
        if ((nimUserInfo.getGenderEnum() == GenderEnum.MALE || nimUserInfo.getGenderEnum() == GenderEnum.FEMALE)
                && !TextUtils.isEmpty(nimUserInfo.getAvatar()) && !TextUtils.isEmpty(nimUserInfo.getBirthday())) {
            isInfoIntact = true;
        }
        return isInfoIntact;
    }


    public static CustomRecentContact getCustomRecentContact(final NimUserInfo nimUserInfo) {
        if (nimUserInfo != null) {
            // Anonymous subclass overriding only the contact id and session type; the id is read
            // from the captured user on each call, and a null user yields null instead of a
            // contact.
            CustomRecentContact customRecentContact = new CustomRecentContact() {
                @Override
                public String getContactId() {
                    return nimUserInfo.getAccount();
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    return SessionTypeEnum.P2P;
                }
            };
            return customRecentContact;
        } else {
            return null;
        }

    }
}
