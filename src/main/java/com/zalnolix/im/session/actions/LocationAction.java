/*
 * Sends the device's last known position as a location message, trying the GPS provider before the
 * network one. If there is no fix, or the lookup throws, it shows a toast and sends nothing. When
 * Geocoder gives no address, the address text falls back to "latitude,longitude".
 */
package com.zalnolix.im.session.actions;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.zalnolix.im.R;

import java.util.List;

/**
 * 发送当前位置: 取最近一次定位，地址由 Geocoder 解析，解析不到时用经纬度
 */
public class LocationAction extends BaseAction {

    public LocationAction() {
        super(R.drawable.nim_message_plus_location, R.string.input_panel_location);
    }

    @Override
    public void onClick() {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only cached fixes are read and no new location request is made, so a device with no
            // recent fix from either provider gets the toast.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            // 无定位权限或无定位服务
        }
        if (location == null) {
            Toast.makeText(getActivity(), R.string.location_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set first as the fallback, e.g. "30.5,114.3", so a Geocoder exception or an empty result
        // still leaves an address to send.
        String address = location.getLatitude() + "," + location.getLongitude();
        try {
            List<Address> list = new Geocoder(getActivity()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first address line of the single result asked for is used.
            if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                address = list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // 地址解析失败时用经纬度
        }
        sendMessage(MessageBuilder.createLocationMessage(getAccount(), getSessionType(), location.getLatitude(),
                location.getLongitude(), address));
    }
}
