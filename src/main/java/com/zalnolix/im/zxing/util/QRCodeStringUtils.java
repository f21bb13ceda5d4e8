/*
 * Builds QR code text by appending a JSON object with the keys type, from, identity and BFZ to
 * imgeurl.
 */
package com.zalnolix.im.zxing.util;

import com.zalnolix.im.util.CrashUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeStringUtils {

    public static String getQRCodeString(String imgeurl, String type, String from, String identity, String centurion) {
        String qrCodeStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("from", from);
            jsonObject.put("identity", identity);
            jsonObject.put("BFZ", centurion);
            qrCodeStr = imgeurl + jsonObject.toString();
        } catch (JSONException e) {
            // On JSONException, the error is reported and the empty initial string is returned.
            CrashUtils.crash(e, "解析二维码图片异常！");
        }
        return qrCodeStr;
    }

}
