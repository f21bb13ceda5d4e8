/*
 * Drives the MTA LBS client from a screen of buttons. checkDestroyed turns on debug output and
 * configures the shared StatLbsClient, and onCreate keeps it in a final local that the handlers
 * share. With fine location permission granted, the platform LocationManager is also observed.
 * Each fix the client judges better than bestLocation is passed to client.setCustomBestLocation.
 * The buttons register a sample user, request nearby users, clear data, start and stop tracking,
 * start interval reports, log root status and query the current day's locations. Results arrive
 * through StatLbsCallback and are shown as toasts. onDestroy removes both platform listeners.
 */
package com.zalnolix.im.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.apkfuns.logutils.LogUtils;
import com.tencent.mid.api.MidService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatCommonHelper;
import com.tencent.stat.lbs.StatGpsOption;
import com.tencent.stat.lbs.StatLbsAccount;
import com.tencent.stat.lbs.StatLbsCallback;
import com.tencent.stat.lbs.StatLbsClearOption;
import com.tencent.stat.lbs.StatLbsClient;
import com.tencent.stat.lbs.StatLbsQueryOption;
import com.tencent.stat.lbs.StatLbsRegisterOption;
import com.tencent.stat.lbs.StatLbsReportOption;
import com.tencent.stat.lbs.StatLbsRequestOption;
import com.tencent.stat.lbs.StatUser;
import com.tencent.stat.lbs.StatUserAttr;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.util.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * MTA LBS 定位测试页面
 */
public class NearbyActivity extends BaseActivity {

    /**
     * Application context, used to get the LocationManager.
     */
    Context appContext = null;

    /**
     * Best fix so far; reset to null on GPS_EVENT_STOPPED, so the next fix is compared against
     * null.
     */
    Location bestLocation = null;

    LocationManager locationManager = null;

    /**
     * Kept so onDestroy can remove it; stays null when permission is missing.
     */
    GpsStatus.Listener gpsStatusListener = null;

    /**
     * Kept so onDestroy can remove it; stays null when permission is missing.
     */
    LocationListener locationListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matsdk_lbs_activity);
        appContext = getApplicationContext();
        // Held in a final local so the anonymous listeners below can use it.
        final StatLbsClient client = checkDestroyed();
        locationManager = (LocationManager) appContext.getSystemService(LOCATION_SERVICE);

        // 没有定位权限时不做任何处理
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Returning here skips all listener and button setup, so without permission this
            // method gives no button a click listener.
            return;
        }
        // The listener is stored in the field inside the call, so onDestroy can remove it.
        locationManager.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    //第一次定位
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        Log.d("GPS", "GpsStatus.GPS_EVENT_FIRST_FIX");
                        break;
                    //卫星状态改变
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        Log.d("GPS", "GpsStatus.GPS_EVENT_SATELLITE_STATUS");
                        break;
                    //定位启动
                    case GpsStatus.GPS_EVENT_STARTED:
                        Log.d("GPS", "GpsStatus.GPS_EVENT_STARTED");
                        break;
                    //定位结束
                    case GpsStatus.GPS_EVENT_STOPPED:
                        Log.d("GPS", "GpsStatus.GPS_EVENT_STOPPED");
                        bestLocation = null;
                        break;
                }
            }
        });


        // Asks for fine accuracy and low power, allows cost, and drops altitude and bearing;
        // getBestProvider with false may return a provider that is not enabled.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //高精度
        criteria.setAltitudeRequired(false); //无海拔要求
        criteria.setBearingRequired(false); //无方位要求
        criteria.setCostAllowed(true); //允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW); //低功耗


        // minTime 0 and minDistance 0 ask for every update the provider delivers.
        locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, false), 0, 0, locationListener = new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("GPS", "onStatusChanged: provider=" + provider + ", status=" + status + ",extras=" + extras);
            }

            public void onProviderEnabled(String provider) {
                Log.e("GPS", "onProviderEnabled: provider=" + provider);
            }

            public void onProviderDisabled(String provider) {
                Log.e("GPS", "onProviderDisabled: provider=" + provider);
            }

            public void onLocationChanged(Location location) {
                Log.e("GPS", "onLocationChanged: location=" + location);
                // Only a fix the client rates better than the current best replaces it and is
                // pushed to the client.
                if (client.isBetterLocation(location, bestLocation)) {
                    Log.e("GPS", "location:=" + location + " is better than : " + bestLocation);
                    bestLocation = location;
                    client.setCustomBestLocation(location);
                }
            }
        });

        findViewById(R.id.Button_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a sample user with a fixed uuid, age range 20 to 30, two custom extra
                // entries and two accounts of types 5 and 2, then registers it; the callback only
                // toasts the reply.
                StatUser user = new StatUser("eqwrqwrqwe");
                StatUserAttr attr = new StatUserAttr();
                attr.setGender(2);
                attr.setBeginAge(20);
                attr.setEndAge(30);
                user.setUserAttr(attr);
                Map<String, String> user_ext = new HashMap<String, String>();
                user_ext.put("customArrt0", "b");
                user_ext.put("customArrt1", "2");
                user.setExt(user_ext);

                StatLbsAccount qq = new StatLbsAccount();
                qq.setAccountType(5);
                qq.setAccount("100000001");
                user.addAccount(qq);

                StatLbsAccount phone = new StatLbsAccount();
                phone.setAccount("13800000000");
                phone.setAccountType(2);
                user.addAccount(phone);
                // This handler fetches the shared instance through getInstance rather than using
                // the captured client.
                StatLbsClient client = StatLbsClient.getInstance(getApplicationContext());
                StatLbsRegisterOption registerOption = new StatLbsRegisterOption();
                registerOption.setCallback(new StatLbsCallback() {
                    @Override
                    public void onReceive(int opcode, String msg) {
                        ToolUtils.toast(msg);

                    }
                });
                client.register(user, registerOption);
            }
        });

        findViewById(R.id.button_request).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatLbsClient client = StatLbsClient.getInstance(getApplicationContext());


                if (!client.isGpsOpened()) {


                }

                StatLbsRequestOption requestOption = new StatLbsRequestOption();
                // At most 30 users are requested, with a guest user "uuid00" attached.
                requestOption.setLimit(30);
                requestOption.setStatUserForGuest(new StatUser("uuid00"));
                requestOption.setCallback(new StatLbsCallback() {
                    @Override
                    public void onReceive(int opcode, String msg) {
                        ToolUtils.toast(msg);
                        Log.e("MtaSDK", "StatLbsRequestOption callback, opcode:" + opcode
                                + " ,msg:" + msg);

                        // Only opcode 0 with a non-empty message is decoded; for each decoded
                        // user, the uuid, distance and location are logged.
                        if (opcode == 0) {
                            if (!TextUtils.isEmpty(msg)) {
                                ArrayList<StatUser> list = StatLbsClient.decode(msg);
                                if (null != list && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        LogUtils.d("MtaSDK", "uuid---" + list.get(i).getUuid());
                                        LogUtils.d("MtaSDK", "getDistance---" + list.get(i).getDistance());
                                        LogUtils.d("MtaSDK", "getLocation---" + list.get(i).getLocation());
                                    }

                                }
                            }
                        }
                    }
                });
                client.requestLocation(requestOption);
            }
        });

        findViewById(R.id.Button_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                StatLbsClearOption clearOption = new StatLbsClearOption();
                clearOption.setCallback(new StatLbsCallback() {
                    @Override
                    public void onReceive(int opcode, String msg) {
                        ToolUtils.toast(msg);
                        Log.e("MtaSDK", "StatLbsClearOption callback, opcode:" + opcode
                                + " ,msg:" + msg);
                    }
                });
                // Uses the client configured in checkDestroyed.
                client.clearLocation(clearOption);
            }
        });


        findViewById(R.id.Button_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatGpsOption gps_option = new StatGpsOption();
                // 1 * 60 * 1000 milliseconds is one minute between updates, with a minimum
                // distance of 20.
                gps_option.setMinTime(1 * 60 * 1000);
                gps_option.setMinDistance(20);
                client.start(gps_option);

            }
        });

        findViewById(R.id.Button_stop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                client.stop();
            }
        });


        findViewById(R.id.Button_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passInterval = ((EditText) findId(R.id.editText2)).getText().toString();

                StatLbsReportOption reportOption = new StatLbsReportOption();
                // An empty field or one that is not a whole number starts no report.
                try {
                    // For example, "30" sets a 30-second report interval.
                    reportOption.setReportIntervalSeconds(Long.valueOf(passInterval));
                } catch (NumberFormatException e) {
                    return;
                }
                // 60 * 60 = 3600 seconds, one hour, as the longest interval.
                reportOption.setMaxReportingIntervalSeconds(60 * 60);
                client.startReportLaction(reportOption);
            }
        });

        findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs whether the device reports root access; nothing else happens.
                Log.e("MID", "rooted:" + StatCommonHelper.hasRootAccess(getApplicationContext()));
            }
        });

        findViewById(R.id.Button_query_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray array = new JSONArray();
                array.put("eqwrqwrqwe");
                // The constructor gets 1 and a single-element array holding the same uuid used at
                // registration.
                StatLbsQueryOption option = new StatLbsQueryOption(1,
                        array);
                // The formatted day D gives a range from D0000 to D2359, which covers the current
                // local day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String date = sdf.format(new Date());
                option.setBeginHour(date + "0000");
                option.setEndHour(date + "2359");
                option.setCallback(new StatLbsCallback() {

                    @Override
                    public void onReceive(int opCode, String msg) {
                        ToolUtils.toast(msg);
                    }
                });

                client.queryLocations(option);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed before super.onDestroy; either may be null when permission
        // was missing.
        if (locationManager != null) {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
        super.onDestroy();
    }

    private StatLbsClient checkDestroyed() {
        // Debug output is enabled for both StatConfig and MidService before the client is
        // returned.
        StatConfig.setDebugEnable(true);

        StatLbsClient client = StatLbsClient.getInstance(getApplicationContext());
        // The id and key are set on the shared instance before any button handler uses it.
        client.setLbsId(0L);
        client.setLbsKey("YOUR_LBS_KEY");
        MidService.enableDebug(true);
        return client;
    }
}
