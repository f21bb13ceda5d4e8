// Part of the backend stand-in: balances (001 wealth, 002 subscribe, 012 sugar), top-up orders, phone recharge, the sugar jar and red packets.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Req;
import stubs.backend.Passport.Account;

import static stubs.backend.BackendServer.obj;

/**
 * Answers the signed-in money routes, keeping balances in fen (wealth, subscribe), candy counts
 * (sugar) and per-account ledgers; it returns null for any other path so the router can try Teams
 * next. Every call to signed first runs settle, which renews lapsed auto-renew jars month by month
 * from the subscribe balance and, 24 hours after a packet is made, marks it expired and refunds
 * what is left to its sender. Packets, top-up orders and phone recharges live in static
 * collections shared by all accounts, and Entry and Grab draw ids from the same nextEntry counter.
 * A top-up order credits nothing until markTopUpPaid runs. Candy grabbed without a live jar builds
 * up as pendingCandy, which buyJar can move into the jar.
 */
class Money {

    private static final long JAR_PRICE = 100;              // fen a month, from the subscribe account
    private static final long PACKET_LIFE = 24 * 3600_000L; // what is left then goes back to the payer

    static class Jar {
        String orderId;
        long buyTime;
        LocalDate due;
        boolean auto;
    }

    static class Entry {
        final int id = nextEntry++;
        final long time = System.currentTimeMillis();
        final String kind;
        final long num;
        final String title;
        final Account other;

        Entry(String kind, long num, String title, Account other) {
            this.kind = kind;
            this.num = num;
            this.title = title;
            this.other = other;
        }
    }

    private static class Packet {
        final String code = Passport.token(16);
        final long created = System.currentTimeMillis();
        Account sender;
        String payType;
        String remark;
        long total, left;
        int count;
        final List<Grab> grabs = new ArrayList<>();
        boolean expired;
    }

    private static class Grab {
        final int id = nextEntry++;
        final long time = System.currentTimeMillis();
        Account user;
        long amount;
    }

    private static class TopUp {
        final String orderNo = "TU" + System.currentTimeMillis() + Passport.RND.nextInt(1000);
        Account account;
        long fen;
        boolean paid;
    }

    private static class Option {
        final String id, name, rechargeType;
        final int amount, realPay;

        Option(String id, String name, String rechargeType, int amount, int realPay) {
            this.id = id;
            this.name = name;
            this.rechargeType = rechargeType;
            this.amount = amount;
            this.realPay = realPay;
        }
    }

    private static class Recharge {
        final String orderNo = "MR" + System.currentTimeMillis() + Passport.RND.nextInt(1000);
        final long time = System.currentTimeMillis();
        final YearMonth month = YearMonth.now();
        Account account;
        Option option;
        int payType;
    }

    // Phone credit in 元 and data in M; realPay is the price in 元. Monthly quota: 300 元 credit, 2048 M data.
    private static final Option[] OPTIONS = {
            new Option("101", "10元", "1", 10, 10), new Option("102", "20元", "1", 20, 20), new Option("103", "30元", "1", 30, 30),
            new Option("104", "50元", "1", 50, 50), new Option("105", "100元", "1", 100, 100),
            new Option("201", "100M", "2", 100, 5), new Option("202", "500M", "2", 500, 20), new Option("203", "1G", "2", 1024, 30)};
    private static int nextEntry = 1;
    private static final Map<String, Packet> packets = new LinkedHashMap<>();
    private static final List<TopUp> topUps = new ArrayList<>();
    private static final List<Recharge> recharges = new ArrayList<>();

    static Reply signed(Req r) {
        Account a = r.user;
        settle();
        switch (r.path) {
            case "/api/v1/sugar-packets/account":
                JsonArray list = new JsonArray();
                list.add(obj("type", "001", "amount", yuan(a.wealth), "threshold", yuan(a.threshold), "uncash", 0));
                list.add(obj("type", "002", "amount", yuan(a.subscribe), "threshold", 0, "uncash", yuan(a.uncash)));
                list.add(obj("type", "012", "amount", a.sugar, "threshold", 0, "uncash", 0));
                return Reply.ok(obj("haseqt", hasJar(a), "ismember", level(a) > 0, "account", list));
            case "/api/v1/sugar-packets/account-detail":
                JsonArray detail = new JsonArray();
                detail.add(obj("account_balance", yuan(a.wealth), "account_threshold_amount", yuan(a.threshold)));
                detail.add(obj("subscribe_balance", yuan(a.subscribe), "subscribe_uncash", yuan(a.uncash)));
                return Reply.ok(detail);
            case "/recharge/alipay":
                return topUp(a, r.p("money"));
            case "/api/v1/mobile/recharge-info":
                return rechargeInfo(a, r.p("rechargeType"));
            case "/api/v1/mobile/recharge":
                return recharge(a, r.p("id"), r.p("type"));
            case "/api/v1/mobile/recharge-record":
                JsonArray records = new JsonArray();
                for (int i = recharges.size() - 1; i >= 0; i--) {
                    Recharge m = recharges.get(i);
                    if (m.account == a) {
                        records.add(obj("orderNo", m.orderNo, "name", m.option.name, "createDate", time(m.time),
                                "money", String.valueOf(m.option.realPay), "orderTax", 0, "type", Integer.parseInt(m.option.rechargeType),
                                "payType", m.payType, "state", 0, "stateMsg", "处理中"));
                    }
                }
                return Reply.ok(obj("record", records));
            case "/api/v1/sugar-packets/has-equipment":
                return Reply.ok(obj("haseqt", hasJar(a)));
            case "/api/v1/sugar-packets/eqtinfo":
                if (a.jar == null) {
                    return Reply.fail("您还没有糖罐");
                }
                if (!hasJar(a)) {
                    return Reply.fail("您的糖罐已于" + a.jar.due + "到期");
                }
                return Reply.ok(obj("auto", String.valueOf(a.jar.auto), "buytime", time(a.jar.buyTime), "duetime", a.jar.due.toString(),
                        "eqtId", "1", "eqtname", "糖罐", "orderId", a.jar.orderId, "status", "1"));
            case "/api/v1/sugar-packets/buyequipment":
                return buyJar(a, r.p("num"), "true".equals(r.p("flag")), "true".equals(r.p("deposit")));
            case "/api/v1/sugar-packets/auto-renewal":
                if (a.jar == null || !a.jar.orderId.equals(r.p("orderId"))) {
                    return Reply.fail("订单不存在");
                }
                a.jar.auto = "true".equals(r.p("auto"));
                return Reply.ok(a.jar.auto ? "已开启自动续费" : "已关闭自动续费", obj());
            case "/api/v1/sugar-packets/renewequipment":
                if (a.jar == null || !a.jar.orderId.equals(r.p("orderId"))) {
                    return Reply.fail("订单不存在");
                }
                int months = parse(r.p("num"), 0);
                if (months < 1) {
                    return Reply.fail("购买月数不正确");
                }
                if (a.subscribe < JAR_PRICE * months) {
                    return Reply.fail("余额不足,请先充值");
                }
                a.subscribe -= JAR_PRICE * months;
                LocalDate from = a.jar.due.isBefore(LocalDate.now()) ? LocalDate.now() : a.jar.due;
                a.jar.due = from.plusMonths(months);
                return Reply.ok("续费成功,糖罐到期时间" + a.jar.due, obj());
            case "/api/v1/sugar-packets/create":
                return createPacket(a, r.p("num"), r.p("sugarNum"), r.p("accountType"), r.p("remark"));
            case "/api/v1/sugar-packets/receive":
                return grab(a, packets.get(r.p("sugarCode")));
            case "/api/v1/sugar-packets/redpack-state":
                Packet p = packets.get(r.p("code"));
                if (p == null) {
                    return Reply.fail("糖不存在");
                }
                return Reply.ok(obj("status", p.expired ? "2" : p.grabs.size() == p.count ? "1" : "0", "self", grabOf(p, a) != null));
            case "/api/v1/sugar-packets/record":
                return record(a, packets.get(r.p("sugarCode")), r.p("limit"), r.p("offset"));
            case "/api/v1/sugar-packets/sugar-account":
                return statement(a, r.p("limit"), r.p("offset"));
            default:
                return null;
        }
    }

    static boolean markTopUpPaid(String phone) {
        for (int i = topUps.size() - 1; i >= 0; i--) {
            TopUp t = topUps.get(i);
            if (!t.paid && t.account.phone.equals(phone)) {
                t.paid = true;
                t.account.subscribe += t.fen;
                BackendServer.log("top-up " + t.orderNo + " paid: " + yuan(t.fen) + " 元 to " + phone);
                return true;
            }
        }
        return false;
    }

    /** Membership comes with a valid sugar jar. */
    static int level(Account a) {
        return hasJar(a) ? 1 : 0;
    }

    static boolean hasJar(Account a) {
        return a.jar != null && !LocalDate.now().isAfter(a.jar.due);
    }

    private static double yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).doubleValue();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Due dates and packet lifetimes: auto-renewal of lapsed jars, refunds of expired packets. */
    private static void settle() {
        for (Account a : Passport.byAccid.values()) {
            while (a.jar != null && a.jar.auto && a.jar.due.isBefore(LocalDate.now()) && a.subscribe >= JAR_PRICE) {
                a.subscribe -= JAR_PRICE;
                a.jar.due = a.jar.due.plusMonths(1);
            }
        }
        for (Packet p : packets.values()) {
            if (!p.expired && System.currentTimeMillis() - p.created > PACKET_LIFE) {
                p.expired = true;
                if (p.left > 0) {
                    if ("012".equals(p.payType)) {
                        p.sender.sugar += p.left;
                        p.sender.ledger.add(new Entry("refund", p.left, "糖过期退回", p.sender));
                    } else {
                        p.sender.subscribe += p.left * 10;
                    }
                    p.left = 0;
                }
            }
        }
    }

    private static Reply topUp(Account a, String money) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(money);
        } catch (NumberFormatException e) {
            return Reply.fail("充值金额不正确");
        }
        if (amount.signum() <= 0 || amount.scale() > 2 || amount.compareTo(BigDecimal.valueOf(50000)) > 0) {
            return Reply.fail("充值金额不正确");
        }
        TopUp t = new TopUp();
        t.account = a;
        t.fen = amount.movePointRight(2).longValueExact();
        topUps.add(t);
        String info = "out_trade_no=\"" + t.orderNo + "\"&subject=\"账户充值\"&total_fee=\"" + amount.setScale(2) + "\"";
        return Reply.ok(obj("orderInfo", info, "orderNo", t.orderNo));
    }

    private static int quota(Account a, String rechargeType) {
        int used = 0;
        for (Recharge m : recharges) {
            if (m.account == a && m.month.equals(YearMonth.now()) && m.option.rechargeType.equals(rechargeType)) {
                used += m.option.amount;
            }
        }
        return ("1".equals(rechargeType) ? 300 : 2048) - used;
    }

    private static Reply rechargeInfo(Account a, String rechargeType) {
        if (!"1".equals(rechargeType) && !"2".equals(rechargeType)) {
            return Reply.fail("充值类型不正确");
        }
        int left = quota(a, rechargeType);
        JsonArray list = new JsonArray();
        for (Option o : OPTIONS) {
            if (o.rechargeType.equals(rechargeType)) {
                list.add(obj("id", o.id, "name", o.name, "amount", o.amount, "vipAmount", o.realPay, "realPay", String.valueOf(o.realPay),
                        "orderTax", 0, "type", o.rechargeType, "place", "全国", "state", o.amount <= left));
            }
        }
        return Reply.ok(obj("blance", left, "maintain", false, "level", level(a), "msg", obj("show", false, "tips", ""), "recharges", list));
    }

    private static Reply recharge(Account a, String id, String type) {
        Option o = null;
        for (Option c : OPTIONS) {
            if (c.id.equals(id)) {
                o = c;
            }
        }
        if (o == null) {
            return Reply.fail("充值项目不存在");
        }
        if (o.amount > quota(a, o.rechargeType)) {
            return Reply.fail("本月充值额度不足");
        }
        long fen = o.realPay * 100L;
        int payType = parse(type, 0);
        if ((payType == 1 || payType == 12 || payType == 3) && level(a) == 0) {
            return Reply.fail("非正式会员不能使用该账户支付");
        }
        if (payType == 1 && a.wealth - a.threshold >= fen) {
            a.wealth -= fen;
        } else if (payType == 2 && a.subscribe >= fen) {
            a.subscribe -= fen;
        } else if ((payType == 12 || payType == 3) && a.sugar >= o.realPay * 10L) {
            a.sugar -= o.realPay * 10L;
            a.ledger.add(new Entry("expend", o.realPay * 10L, "手机充值" + o.name, a));
        } else {
            return Reply.fail(payType == 1 || payType == 2 || payType == 12 || payType == 3 ? "余额不足" : "支付方式不正确");
        }
        Recharge m = new Recharge();
        m.account = a;
        m.option = o;
        m.payType = payType;
        recharges.add(m);
        BackendServer.log("phone recharge " + m.orderNo + ": " + o.name + " for " + a.phone);
        return Reply.ok(obj("success", true, "orderNo", m.orderNo));
    }

    private static Reply buyJar(Account a, String num, boolean auto, boolean deposit) {
        int months = parse(num, 0);
        if (months < 1 || months > 12) {
            return Reply.fail("购买月数不正确");
        }
        if (hasJar(a)) {
            return Reply.fail("您已拥有本装备,到期时间" + a.jar.due);
        }
        if (a.subscribe < JAR_PRICE * months) {
            return Reply.fail("余额不足,请先充值");
        }
        a.subscribe -= JAR_PRICE * months;
        Jar j = new Jar();
        j.orderId = "EQ" + System.currentTimeMillis() + Passport.RND.nextInt(1000);
        j.buyTime = System.currentTimeMillis();
        j.due = LocalDate.now().plusMonths(months);
        j.auto = auto;
        a.jar = j;
        if (deposit && a.pendingCandy > 0) {
            a.sugar += a.pendingCandy;
            a.ledger.add(new Entry("income", a.pendingCandy, "存入糖罐", a));
            a.pendingCandy = 0;
        }
        return Reply.ok("开通糖罐成功,到期时间" + j.due, obj());
    }

    private static Reply createPacket(Account a, String num, String sugarNum, String accountType, String remark) {
        if (!hasJar(a)) {
            return Reply.fail("请先开通糖罐");
        }
        int count = parse(num, 0), total = parse(sugarNum, 0);
        if (count < 1 || count > 500) {
            return Reply.fail("抢糖人数不正确");
        }
        if (total < 1 || total > 2000) {
            return Reply.fail("一次最多只能发2000颗糖");
        }
        if (total < count) {
            return Reply.fail("每人至少一颗糖");
        }
        if ("002".equals(accountType)) {
            if (a.subscribe < total * 10L) {
                return Reply.fail("余额不足");
            }
            a.subscribe -= total * 10L;
        } else if ("012".equals(accountType)) {
            if (a.sugar < total) {
                return Reply.fail("糖罐余额不足");
            }
            a.sugar -= total;
            a.ledger.add(new Entry("expend", total, "发糖", a));
        } else {
            return Reply.fail("支付方式不正确");
        }
        Packet p = new Packet();
        p.sender = a;
        p.payType = accountType;
        p.remark = remark.isEmpty() ? "土豪发糖啦~" : remark;
        p.total = p.left = total;
        p.count = count;
        packets.put(p.code, p);
        return Reply.ok(p.code);
    }

    private static Grab grabOf(Packet p, Account a) {
        for (Grab g : p.grabs) {
            if (g.user == a) {
                return g;
            }
        }
        return null;
    }

    private static Reply grab(Account a, Packet p) {
        if (p == null) {
            return Reply.fail("糖不存在");
        }
        if (grabOf(p, a) != null) {
            return Reply.fail("您已经领取过该糖不能重复领取");
        }
        if (p.expired) {
            return Reply.fail("手慢了，糖已失效");
        }
        if (p.grabs.size() == p.count) {
            return Reply.fail("手慢了，糖已经抢完了");
        }
        if (p.count == 1 && p.sender == a) {
            return Reply.fail("不能领取自己发的糖");
        }
        // Random share, at least one candy for every grabber still to come; the last one takes the rest.
        int rest = p.count - p.grabs.size();
        long amount = p.left;
        if (rest > 1) {
            long max = Math.min(p.left - (rest - 1), Math.max(1, 2 * p.left / rest - 1));
            amount = 1 + (long) (Passport.RND.nextDouble() * max);
            amount = Math.min(amount, max);
        }
        Grab g = new Grab();
        g.user = a;
        g.amount = amount;
        p.grabs.add(g);
        p.left -= amount;
        boolean jar = hasJar(a);
        if (jar) {
            a.sugar += amount;
            a.ledger.add(new Entry("income", amount, "抢到" + p.sender.displayName() + "的糖", p.sender));
        } else {
            a.pendingCandy += amount;
        }
        return Reply.ok(obj("sugarNum", String.valueOf(amount), "haseqt", String.valueOf(jar)));
    }

    private static Reply record(Account a, Packet p, String limit, String offset) {
        if (p == null) {
            return Reply.fail("糖不存在");
        }
        Grab best = null;
        JsonArray list = new JsonArray();
        int from = Math.max(0, parse(offset, 0)), to = Math.min(p.grabs.size(), from + Math.max(0, parse(limit, 500)));
        for (int i = 0; i < p.grabs.size(); i++) {
            Grab g = p.grabs.get(i);
            if (best == null || g.amount > best.amount) {
                best = g;
            }
            if (i >= from && i < to) {
                list.add(obj("id", String.valueOf(g.id), "photo", g.user.photoUrl(), "receiveAmount", String.valueOf(yuan(g.amount * 10)),
                        "receiveNum", String.valueOf(g.amount), "name", g.user.displayName(), "username", g.user.displayName(),
                        "createTime", time(g.time), "receiveUserId", g.user.accid));
            }
        }
        Grab own = grabOf(p, a);
        // The best luck is known once every share is taken.
        return Reply.ok(obj("id", p.code, "gantPhoto", p.sender.photoUrl(), "gantName", p.sender.displayName(), "gantRemark", p.remark,
                "sum", String.valueOf(p.count), "residueNum", String.valueOf(p.count - p.grabs.size()),
                "receiveNum", own == null ? null : String.valueOf(own.amount),
                "maxUserId", best != null && p.grabs.size() == p.count ? best.user.accid : null, "list", list));
    }

    private static Reply statement(Account a, String limit, String offset) {
        int from = Math.max(0, parse(offset, 0)), n = Math.max(0, parse(limit, 20));
        long income = 0, expend = 0;
        JsonObject lists = obj("incomeList", new JsonArray(), "expendList", new JsonArray(), "refundList", new JsonArray());
        Map<String, Integer> seen = new LinkedHashMap<>();
        for (int i = a.ledger.size() - 1; i >= 0; i--) {
            Entry e = a.ledger.get(i);
            if ("expend".equals(e.kind)) {
                expend += e.num;
            } else {
                income += e.num;
            }
            int k = seen.merge(e.kind, 1, Integer::sum) - 1;
            if (k >= from && k < from + n) {
                lists.getAsJsonArray(e.kind + "List").add(obj("id", e.id, "createTime", time(e.time),
                        "num", ("expend".equals(e.kind) ? "-" : "+") + e.num, "title", e.title,
                        "userId", e.other.accid, "username", e.other.displayName()));
            }
        }
        JsonObject o = obj("id", a.accid, "sum", a.sugar, "incomeNum", income, "expendNum", expend);
        for (String key : lists.keySet()) {
            o.add(key, lists.get(key));
        }
        return Reply.ok(o);
    }
}
