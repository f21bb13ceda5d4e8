/*
 * Bean for payment options: a balance, a maintenance flag, a level, a message with a show flag and
 * tips, and a list of recharge entries. RechargesEntity is also an xUtils table keyed by id and is
 * Serializable, so entries can be stored or passed between components. The outer class and
 * MsgEntity are plain beans with no table mapping. Nothing here computes or checks values; every
 * accessor just reads or writes a field.
 */
package com.zalnolix.im.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

public class PayMethodProtocol {

    /**
     * The field and its accessors share the spelling "blance", so any name-based mapping must use
     * that spelling too.
     */
    private int blance;
    private boolean maintain;
    private int level;
    private MsgEntity msg;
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
     * The sample in its comment shows show false and empty tips.
     */
    public static class MsgEntity {
        /**
         * show : false
         * tips :
         */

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
     * The table annotation covers only this nested class; the outer bean is not a table.
     */
    @Table(name = "RechargesEntity")
    public static class RechargesEntity implements Serializable {

        @Column(name = "amount")
        private float amount;
        @Column(name = "vipAmount")
        private float vipAmount;
        /**
         * realPay is a string, while amount, vipAmount and orderTax are floats.
         */
        @Column(name = "realPay")
        private String realPay;
        @Column(name = "type")
        private String type;
        @Column(name = "orderTax")
        private float orderTax;
        @Column(name = "id", isId = true)
        private String id;
        @Column(name = "name")
        private String name;
        @Column(name = "place")
        private String place;
        @Column(name = "state")
        private boolean state;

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
         * Overload chosen by argument type. An int argument picks this one and widens to float, so
         * setAmount(5) stores 5.0f; a float argument such as 5.5f goes to the float version.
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
         * Same int overload pattern as setAmount: setOrderTax(3) stores 3.0f.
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
         * Same int overload pattern: an int vipAmount is widened to float when stored.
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
