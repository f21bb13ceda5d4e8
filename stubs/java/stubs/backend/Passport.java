// Part of the backend stand-in: accounts, tickets (TGT/ST), SMS and image codes, password recovery, profiles, sign-in days, version check.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Req;

import static stubs.backend.BackendServer.obj;

class Passport {

    static final String PHOTO_URL = "http://cdn1.photo-host.example/picture/userphoto/";
    private static final long MINUTE = 60_000L;
    private static final long TGT_TTL = 7 * 24 * 60 * MINUTE;
    private static final long ST_TTL = 2 * 60 * MINUTE;
    private static final long SMS_TTL = 10 * MINUTE;
    static final SecureRandom RND = new SecureRandom();

    static class Account {
        final long id;
        final String phone;
        final String accid;
        final String imToken;
        final long created = System.currentTimeMillis();
        String pwHash;
        String name;
        String gender;
        String birth;
        String job;
        byte[] photo;
        long photoTime;
        final TreeSet<LocalDate> checkins = new TreeSet<>();
        // Balances: 001 wealth and its threshold, 002 subscribe and its uncashable part (fen); 012 sugar (candies).
        long wealth, threshold, subscribe, uncash, sugar, pendingCandy;
        Money.Jar jar;
        final List<Money.Entry> ledger = new ArrayList<>();

        Account(long id, String phone, String password) {
            this.id = id;
            this.phone = phone;
            this.accid = "u" + id;
            this.imToken = token(32);
            this.pwHash = hash(password);
        }

        String hash(String password) {
            try {
                byte[] d = MessageDigest.getInstance("SHA-256").digest((id + ":" + password).getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(d);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        String photoUrl() {
            // The time makes a new avatar a new URL for image caches.
            return photo == null ? null : PHOTO_URL + id + "_B.jpg?t=" + photoTime;
        }

        String displayName() {
            return name != null ? name : phone.substring(0, 3) + "****" + phone.substring(7);
        }
    }

    private static class Ticket {
        final Account account;
        final long expires;
        final String tgt;

        Ticket(Account account, long ttl, String tgt) {
            this.account = account;
            this.expires = System.currentTimeMillis() + ttl;
            this.tgt = tgt;
        }
    }

    private static class Code {
        final String code;
        final long expires;

        Code(String code, long ttl) {
            this.code = code;
            this.expires = System.currentTimeMillis() + ttl;
        }

        boolean live() {
            return System.currentTimeMillis() < expires;
        }
    }

    static final Map<String, Account> byPhone = new HashMap<>();
    static final Map<String, Account> byAccid = new HashMap<>();
    private static final Map<String, Ticket> tgts = new HashMap<>();
    private static final Map<String, Ticket> sts = new HashMap<>();
    private static final Map<String, Code> registerSms = new HashMap<>();
    private static final Map<String, Code> resetSms = new HashMap<>();
    private static final Map<String, Code> captchas = new HashMap<>();
    private static final Map<String, Code> idenKeys = new HashMap<>();
    static final Map<String, String> lastSms = new HashMap<>();
    static String lastCaptcha;
    static String latestVersion;
    static boolean forceUpdate;
    private static long nextId = 100001;

    static String token(int len) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(RND.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static Account byId(String id) {
        for (Account a : byAccid.values()) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The endpoints that need no ticket; null when the path is not one of them. */
    static Reply open(Req r) {
        switch (r.path) {
            case "/m1/tickets":
                return login(r);
            case "/api/v3/account/register":
                return register(r, r.p("username"), true);
            case "/api/v1/account/register":
                return register(r, r.p("account"), false);
            case "/api/v3/account/send-sms":
                return registerSms(r);
            case "/v1/img/vcode":
                return captcha(r);
            case "/api/user/forget/sendSms":
                return forgetSms(r, true);
            case "/api/user/forget/reSendSms":
                return forgetSms(r, false);
            case "/api/user/forget/check-sms-vcode":
                return checkResetCode(r);
            case "/api/user/forget-mod-pwd":
                return resetPassword(r);
            case "/v1/version/android":
            case "/appstore/info":
            case "/appstore/app-update":
                return version(r);
            default:
                return null;
        }
    }

    static Reply signed(Req r) {
        Account a = r.user;
        switch (r.path) {
            case "/api/v1/user/login":
                Im.account(a);
                return Reply.ok(obj("token", a.imToken, "accid", a.accid, "realAuth", false,
                        "join_team", Teams.hasUnitTeam(a.accid), "appkey", "", "version", r.p("version"), "msg", ""));
            case "/api/v1/user/detail-info":
                return detail(r.p("accid"));
            case "/api/v1/user/users-identity":
                JsonArray list = new JsonArray();
                for (String accid : r.p("accids").replaceAll("[\\[\\]\\s]", "").split(",")) {
                    if (byAccid.containsKey(accid)) {
                        list.add(obj("accid", accid, "identity", Teams.identity(accid), "level", Money.level(byAccid.get(accid))));
                    }
                }
                return Reply.ok(list);
            case "/v1/user/max-identity":
                return Reply.ok(obj("identity", Teams.identity(a.accid), "level", Money.level(a)));
            case "/api/v1/user/current-checkin":
                return Reply.ok(obj("is-checkin", a.checkins.contains(LocalDate.now()), "is-speak", Im.spokeToday(a.accid),
                        "continue-day", String.valueOf(streak(a)), "days", String.valueOf(monthDays(a, YearMonth.now()).size()),
                        "real_auth", false));
            case "/api/v1/user/checkin":
                if (a.checkins.contains(LocalDate.now())) {
                    return Reply.fail("今天已经签到过了");
                }
                if (!Im.spokeToday(a.accid)) {
                    return Reply.fail("你还未完成任务,每日使用U聊发送至少一条消息");
                }
                a.checkins.add(LocalDate.now());
                return Reply.ok(obj("msg", "签到成功,已连续签到" + streak(a) + "天"));
            case "/api/v1/user/checkin-list":
                try {
                    String[] ym = r.p("time").split("-");
                    return Reply.ok(obj("days", monthDays(a, YearMonth.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1])))));
                } catch (RuntimeException e) {
                    return Reply.fail("时间格式不正确");
                }
            case "/api/v1/user/check-name":
                String taken = nameTaken(a, r.p("nickName"));
                return Reply.ok(taken == null ? obj("success", true) : obj("success", false, "msg", taken));
            case "/api/v1/user/update":
                return update(a, r.form.get("name"), r.p("gender"), r.p("birth"), r.form.get("photo"));
            case "/v2/user/update-nick-name":
                return update(a, r.p("nickName"), null, null, null);
            case "/v1/user/update/photo-name":
                return update(a, r.form.get("name"), null, null, r.form.get("photo"));
            case "/v1/user/photo/upload":
                if (setPhoto(a, r.p("photo")) == null) {
                    return Reply.fail("图片格式不正确");
                }
                Im.card(a, null, null, null, true);
                return Reply.ok(obj("url", a.photoUrl()));
            case "/v1/user/photo/check":
                return Reply.ok(obj());
            case "/v2/user/get-all-trade":
                JsonArray trades = new JsonArray();
                for (int i = 0; i < TRADES.length; i++) {
                    trades.add(obj("trade_id", String.valueOf(i + 1), "trade_name", TRADES[i]));
                }
                return Reply.ok(obj("trades", trades));
            case "/v2/user/trade-update":
                if (!java.util.Arrays.asList(TRADES).contains(r.p("job"))) {
                    return Reply.ok(obj("success", false, "msg", "没有该行业"));
                }
                a.job = r.p("job");
                return Reply.ok(obj("success", true));
            case "/api/v1/user/get-accid":
                Account leader = byId(r.p("userId"));
                return leader == null ? Reply.fail("用户不存在")
                        : Reply.ok(obj("success", true, "accid", leader.accid, "type", r.p("type")));
            default:
                return null;
        }
    }

    private static final String[] TRADES = {"互联网", "金融", "教育", "医疗", "制造业", "零售", "服务业", "其他"};

    private static Reply login(Req r) {
        Account a = byPhone.get(r.p("username"));
        if (a == null || !a.pwHash.equals(a.hash(r.form.getOrDefault("password", "")))) {
            return Reply.fail("用户名或密码错误");
        }
        String tgt = "TGT-" + a.id + "-" + token(24);
        tgts.put(tgt, new Ticket(a, TGT_TTL, tgt));
        return Reply.ok("登录成功", obj("tgt", tgt, "user", obj("id", a.id, "name", a.displayName(), "username", a.phone)));
    }

    /** POST /m1/tickets/{tgt}: the ST as plain text; an unknown or expired TGT is not 2xx. */
    static Reply serviceTicket(Req r, String tgt) {
        Ticket t = tgts.get(tgt);
        if (t == null || t.expires < System.currentTimeMillis()) {
            tgts.remove(tgt);
            return Reply.text(404, "TGT " + tgt + " not found");
        }
        if (r.p("service").isEmpty()) {
            return Reply.text(400, "service required");
        }
        String st = "ST-" + t.account.id + "-" + token(24);
        sts.put(st, new Ticket(t.account, ST_TTL, tgt));
        return Reply.text(200, st);
    }

    /** The account of the request's service ticket (header cas-client-st), or null. */
    static Account userOf(Req r) {
        String st = r.header("cas-client-st");
        Ticket t = st == null ? null : sts.get(st);
        if (t == null || t.expires < System.currentTimeMillis() || !tgts.containsKey(t.tgt)) {
            return null;
        }
        // The service header names the URL the request is for; it must be this path.
        String service = r.header("cas-client-service");
        if (service != null && !service.isEmpty() && !java.net.URI.create(service).getPath().equals(r.path)) {
            return null;
        }
        return t.account;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String passwordRule(String password) {
        return password.matches("[^\\s\\u4e00-\\u9fa5]{6,18}") ? null : "密码长度为6~18位且不能有汉字或空格！";
    }

    private static boolean takeCode(Map<String, Code> codes, String key, String value) {
        Code c = codes.get(key);
        if (c == null || !c.live() || !c.code.equalsIgnoreCase(value)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static Reply register(Req r, String phone, boolean bySms) {
        String password = r.form.getOrDefault("password", "");
        if (!validPhone(phone)) {
            return Reply.fail("请填写正确的手机号！");
        }
        if (passwordRule(password) != null) {
            return Reply.fail(passwordRule(password));
        }
        if (byPhone.containsKey(phone)) {
            return Reply.fail("该手机号已注册");
        }
        if (bySms ? !takeCode(registerSms, phone, r.p("smsVCode")) : !takeCode(captchas, r.p("imgVCodeKey"), r.p("imgVCode"))) {
            return Reply.fail(bySms ? "短信验证码错误或已过期" : "图形验证码错误");
        }
        Account a = new Account(nextId++, phone, password);
        byPhone.put(phone, a);
        byAccid.put(a.accid, a);
        Im.account(a);
        Im.card(a, a.displayName(), null, null, false);
        BackendServer.log("registered " + phone + " as " + a.accid);
        return Reply.ok("注册成功", obj());
    }

    private static void sms(Map<String, Code> codes, String phone, String what) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(phone, new Code(code, SMS_TTL));
        lastSms.put(phone, code);
        BackendServer.log("SMS to " + phone + ": " + what + " " + code);
    }

    private static Reply registerSms(Req r) {
        String phone = r.p("mobile");
        if (!validPhone(phone)) {
            return Reply.fail("请填写正确的手机号！");
        }
        if (byPhone.containsKey(phone)) {
            return Reply.fail("该手机号已注册");
        }
        // A second code for the same phone within its lifetime needs the image code first.
        Code earlier = registerSms.get(phone);
        if (earlier != null && earlier.live()) {
            if (r.p("imgVCodeKey").isEmpty() || r.p("imgVCode").isEmpty()) {
                return Reply.fail("-212401", "请输入图形验证码");
            }
            if (!takeCode(captchas, r.p("imgVCodeKey"), r.p("imgVCode"))) {
                return Reply.fail("-212401", "图形验证码错误");
            }
        }
        sms(registerSms, phone, "注册验证码");
        return Reply.ok("验证码已发送", obj());
    }

    private static Reply forgetSms(Req r, boolean withCaptcha) {
        String phone = r.p("username");
        if (withCaptcha && !takeCode(captchas, r.p("imgVCodeKey"), r.p("imgVCode"))) {
            return Reply.fail("图形验证码错误");
        }
        if (!byPhone.containsKey(phone)) {
            return Reply.fail("该手机号未注册");
        }
        sms(resetSms, phone, "找回密码验证码");
        return Reply.ok("验证码已发送", "验证码已发送");
    }

    private static Reply checkResetCode(Req r) {
        String phone = r.p("mobile");
        if (!takeCode(resetSms, phone, r.p("code"))) {
            return Reply.fail("验证码错误或已过期");
        }
        String idenKey = token(24);
        idenKeys.put(idenKey, new Code(phone, 30 * MINUTE));
        return Reply.envelope(true, idenKey, "验证成功", new com.google.gson.JsonPrimitive(idenKey));
    }

    private static Reply resetPassword(Req r) {
        String phone = r.p("mobile");
        String password = r.form.getOrDefault("password", "");
        Code key = idenKeys.get(r.p("idenKey"));
        Account a = byPhone.get(phone);
        if (key == null || !key.live() || !key.code.equals(phone) || a == null) {
            return Reply.fail("验证已失效,请重新获取验证码");
        }
        if (passwordRule(password) != null) {
            return Reply.fail(passwordRule(password));
        }
        idenKeys.remove(r.p("idenKey"));
        a.pwHash = a.hash(password);
        // A new password ends every session of the account.
        endSessions(a);
        return Reply.ok("密码修改成功", obj());
    }

    static void endSessions(Account a) {
        for (Iterator<Ticket> it = tgts.values().iterator(); it.hasNext(); ) {
            if (it.next().account == a) {
                it.remove();
            }
        }
    }

    private static Reply captcha(Req r) {
        int len = Math.max(1, Math.min(8, parse(r.p("len"), 4)));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) {
            code.append(RND.nextInt(10));
        }
        captchas.put(r.p("key"), new Code(code.toString(), parse(r.p("time"), 3600) * 1000L));
        lastCaptcha = code.toString();
        BackendServer.log("captcha " + r.p("key") + ": " + code);
        byte[] png = png(code.toString(), Math.max(40, Math.min(400, parse(r.p("width"), 100))),
                Math.max(16, Math.min(200, parse(r.p("height"), 36))));
        return new Reply(200, "image/png", png);
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // 3x5 digit glyphs, one bit a pixel, top row first.
    private static final int[] GLYPHS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292, 0x7BEF, 0x7BCF};

    private static byte[] png(String code, int w, int h) {
        int cell = Math.max(1, Math.min(w / (code.length() * 4 + 1), h / 7));
        int x0 = (w - cell * (code.length() * 4 - 1)) / 2;
        int y0 = (h - cell * 5) / 2;
        byte[] raw = new byte[h * (w * 3 + 1)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = RND.nextInt(12) == 0 ? 0xC8C8E0 : 0xF4F4F4;
                int cx = (x - x0) / cell, cy = (y - y0) / cell;
                if (x >= x0 && y >= y0 && cy < 5 && cx < code.length() * 4 && cx % 4 < 3) {
                    int glyph = GLYPHS[code.charAt(cx / 4) - '0'];
                    if ((glyph >> (14 - (cy * 3 + cx % 4)) & 1) != 0) {
                        rgb = 0x203080;
                    }
                }
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static Reply version(Req r) {
        if (r.host.equals("api.vendor.example")) {
            // The sugar companion app: its package is served under /download/.
            return Reply.ok(obj("upgrade", true, "force", false, "url", "http://app.im.example/download/sugar-app.apk",
                    "version", "1.0.0", "upgrade_msg", ""));
        }
        if (r.host.equals("api.shop.example")) {
            // The shop companion app: this stand-in holds no package of it.
            return Reply.ok(obj("upgrade", false, "force", false, "url", "", "version", "", "upgrade_msg", "暂无可下载的版本"));
        }
        if (latestVersion == null || compare(latestVersion, r.p("version")) <= 0) {
            return Reply.json(obj("success", false, "code", "0", "msg", "已是最新版本", "errorMsg", "已是最新版本", "data", obj()));
        }
        String url = "http://app.im.example/download/uchat-" + latestVersion + ".apk";
        JsonObject data = obj("must_update", forceUpdate, "version_name", latestVersion, "version_desc", "增加新功能",
                "download_link", url, "random_num", token(8), "upgrade", "true", "upgrade_force", String.valueOf(forceUpdate),
                "upgrade_content", "增加新功能", "version", latestVersion, "url", url);
        return Reply.json(obj("success", true, "code", "0", "msg", "发现新版本", "errorMsg", "", "data", data));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i], 0) : 0, i < y.length ? parse(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static Reply detail(String accid) {
        Account a = byAccid.get(accid);
        if (a == null) {
            return Reply.fail("用户不存在");
        }
        int level = Money.level(a);
        String age = "";
        if (a.birth != null) {
            age = String.valueOf(Period.between(LocalDate.parse(a.birth), LocalDate.now()).getYears());
        }
        long months = (System.currentTimeMillis() - a.created) / (30L * 24 * 60 * MINUTE);
        return Reply.ok(obj("account", a.accid, "job", a.job, "sex", "1".equals(a.gender) ? "男" : "2".equals(a.gender) ? "女" : "",
                "age", age, "is_vip", level > 0, "level", level, "unit", Teams.unitName(a.accid),
                "identity", Teams.identity(a.accid), "utouuage", String.valueOf(months)));
    }

    private static String nameTaken(Account a, String name) {
        if (name.isEmpty() || name.length() > 16) {
            return "昵称长度为1~16个字";
        }
        for (Account o : byAccid.values()) {
            if (o != a && name.equals(o.name)) {
                return "该昵称已被使用";
            }
        }
        return null;
    }

    private static byte[] setPhoto(Account a, String photo) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(photo);
            if (bytes.length > 0) {
                a.photo = bytes;
                a.photoTime = System.currentTimeMillis();
                return bytes;
            }
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        return null;
    }

    /** Name, gender ("1" male, "2" female), birthday and avatar; null leaves a field as it is. */
    private static Reply update(Account a, String name, String gender, String birth, String photo) {
        if (name != null && nameTaken(a, name.trim()) != null) {
            return Reply.fail(nameTaken(a, name.trim()));
        }
        if (gender != null && !gender.isEmpty() && !gender.matches("[12]")) {
            return Reply.fail("性别不正确");
        }
        if (birth != null && !birth.isEmpty()) {
            try {
                if (LocalDate.parse(birth).isAfter(LocalDate.now())) {
                    return Reply.fail("生日不能晚于今天");
                }
            } catch (DateTimeParseException e) {
                return Reply.fail("生日格式不正确");
            }
        }
        if (photo != null && setPhoto(a, photo) == null) {
            return Reply.fail("图片格式不正确");
        }
        if (name != null) {
            a.name = name.trim();
        }
        gender = gender == null || gender.isEmpty() ? null : gender;
        birth = birth == null || birth.isEmpty() ? null : birth;
        if (gender != null) {
            a.gender = gender;
        }
        if (birth != null) {
            a.birth = birth;
        }
        Im.card(a, name == null ? null : a.name, gender, birth, photo != null);
        return Reply.ok(obj("success", true));
    }

    private static int streak(Account a) {
        LocalDate day = a.checkins.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int n = 0;
        while (a.checkins.contains(day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    private static List<Integer> monthDays(Account a, YearMonth month) {
        List<Integer> days = new ArrayList<>();
        for (LocalDate d : a.checkins.subSet(month.atDay(1), true, month.atEndOfMonth(), true)) {
            days.add(d.getDayOfMonth());
        }
        return days;
    }

    /** GET /picture/userphoto/{id}_{S|M|B}.jpg: the avatar an account uploaded. */
    static Reply photo(String file) {
        Account a = byId(file.replaceAll("_.*", ""));
        return a == null || a.photo == null ? Reply.notFound() : new Reply(200, "image/jpeg", a.photo);
    }
}
