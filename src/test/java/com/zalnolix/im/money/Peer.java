package com.zalnolix.im.money;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

/** Someone on another phone: registers, logs in and calls the backend stand-in directly with service tickets. */
class Peer {
    static final String PASSWORD = "abc12345";
    final String phone;
    final String accid;
    private final String tgt;

    /** Registers the phone (unless known) and logs in. */
    Peer(String phone) {
        this.phone = phone;
        post("/api/v3/account/send-sms", null, "mobile", phone);
        String code = BackendServer.lastSmsCode(phone);
        if (code != null) {
            post("/api/v3/account/register", null, "username", phone, "password", PASSWORD, "smsVCode", code);
        }
        tgt = JsonParser.parseString(post("/m1/tickets", null, "username", phone, "password", PASSWORD))
                .getAsJsonObject().getAsJsonObject("data").get("tgt").getAsString();
        accid = call("/api/v1/user/login").getAsJsonObject("data").get("accid").getAsString();
    }

    /** The envelope {success, code, msg, data} of a ticketed call. */
    JsonObject call(String path, String... kv) {
        String st = post("/m1/tickets/" + tgt, null, "service", "http://backend.example" + path);
        return JsonParser.parseString(post(path, st, kv)).getAsJsonObject();
    }

    /** A paid top-up of this many 元 to the subscribe account. */
    void topUp(String yuan) {
        call("/recharge/alipay", "money", yuan, "from", "uchat");
        BackendServer.markTopUpPaid(phone);
    }

    private static String post(String path, String st, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (st != null) {
                c.setRequestProperty("cas-client-st", st);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    bo.write(buf, 0, n);
                }
            }
            return bo.toString("UTF-8").trim();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
