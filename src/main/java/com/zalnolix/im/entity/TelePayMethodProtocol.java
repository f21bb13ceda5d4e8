/*
 * Plain data model: a top-level record with a level, a blance value, a maintain flag, a nested
 * message and a list of recharge entries. The outer class and MsgEntity carry no persistence
 * annotations, while RechargesEntity is annotated for xUtils' database mapping and is
 * Serializable. Every getter returns what its setter last stored; unset fields keep Java defaults
 * of 0, false or null.
 */
package com.zalnolix.im.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

public class TelePayMethodProtocol {

    private int level;
    private int blance;
    private boolean maintain;
    private MsgEntity msg;
    /**
     * Stays null until setRecharges runs, so callers iterating getRecharges must handle null.
     */
    private List<RechargesEntity> recharges;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBlance(int blance) {
        this.blance = blance;
    }

    public void setMaintain(boolean maintain) {
        this.maintain = maintain;
    }

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setRecharges(List<RechargesEntity> recharges) {
        this.recharges = recharges;
    }

    public int getLevel() {
        return level;
    }

    public int getBlance() {
        return blance;
    }

    public boolean isMaintain() {
        return maintain;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public List<RechargesEntity> getRecharges() {
        return recharges;
    }

    /**
     * Nothing here links show and tips; a tips string can be set while show stays false.
     */
    public static class MsgEntity {
        private boolean show;
        private String tips;

        public void setShow(boolean show) {
            this.show = show;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isShow() {
            return show;
        }

        public String getTips() {
            return tips;
        }
    }
    /**
     * xUtils maps this class to a table of this exact name; each annotated field below becomes one
     * column.
     */
    @Table(name = "RechargesEntity")
    public static class RechargesEntity implements Serializable {
        /**
         * Primary-key column, held as a String rather than a numeric id.
         */
        @Column(isId = true ,name="id")
        private String id;
        @Column(name="name")

        private String name;
        @Column(name="state")

        private boolean state;
        @Column(name="place")
        private String place;
        @Column(name="amount")
        private float amount;//充值金额
        @Column(name="type")
        private String type;
        @Column(name="orderTax")
        private float orderTax; //手续费率
        /**
         * Stored as text while amount and orderTax are floats; no code here derives one from the
         * others.
         */
        @Column(name="realPay")
        private String realPay; //实际打入账户金额
        @Column(name="vipAmount")
        private float vipAmount; //vip会员折扣

        public float getAmount() {
            return amount;
        }

        public float getVipAmount() {
            return vipAmount;
        }

        public void setVipAmount(float vipAmount) {
            this.vipAmount = vipAmount;
        }

        public String getRealPay() {
            return realPay;
        }

        public void setRealPay(String realPay) {
            this.realPay = realPay;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public float getOrderTax() {
            return orderTax;
        }

        public void setOrderTax(float orderTax) {
            this.orderTax = orderTax;
        }


        public void setAmount(float amount) {
            this.amount = amount;
        }

        /**
         * Int overload widens to float, which is exact only up to 16777216; 16777217 would be
         * stored as 16777216.
         */
        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Same widening: an int rate of 3 becomes 3.0f, so fractional rates need the float
         * overload.
         */
        public void setOrderTax(int orderTax) {
            this.orderTax = orderTax;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        /**
         * Widens to float like the other int setters.
         */
        public void setVipAmount(int vipAmount) {
            this.vipAmount = vipAmount;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPlace() {
            return place;
        }

        public boolean isState() {
            return state;
        }
    }
}
