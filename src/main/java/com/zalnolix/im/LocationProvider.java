/*
 * Location lookup reports latitude, longitude and address through Callback.onSuccess; openMap
 * takes a coordinate pair.
 */
package com.zalnolix.im;

import android.content.Context;

/**
 * description:位置提供者接口
 */
public interface LocationProvider {
    void requestLocation(Context context, Callback callback);

    void openMap(Context context, double lat, double lng);

    /**
     * 地址回调
     */
    interface Callback {
        void onSuccess(double lat, double lng, String address);
    }
}
