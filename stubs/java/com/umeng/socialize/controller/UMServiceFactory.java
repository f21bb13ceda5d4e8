// Stand-in for the old Umeng share SDK (com.umeng.socialize): gives the share controller.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    private static final UMSocialService sService = new UMSocialService();

    public static UMSocialService getUMSocialService(String descriptor) {
        return sService;
    }
}
