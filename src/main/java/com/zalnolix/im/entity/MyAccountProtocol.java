/*
 * Bean for account data: the haseqt and ismember flags plus a list of account entries whose
 * amount, threshold and uncash are floats and whose type is a string. It has only getters and
 * setters, so nothing is computed or checked, and the list may be null if it was never set.
 */
package com.zalnolix.im.entity;

import java.util.List;

public class MyAccountProtocol {

    private boolean haseqt;
    private boolean ismember;
    private List<AccountEntity> account;


    public void setHaseqt(boolean haseqt) {
        this.haseqt = haseqt;
    }

    public void setIsmember(boolean ismember) {
        this.ismember = ismember;
    }

    public void setAccount(List<AccountEntity> account) {
        this.account = account;
    }

    public boolean isHaseqt() {
        return haseqt;
    }

    public boolean isIsmember() {
        return ismember;
    }

    public List<AccountEntity> getAccount() {
        return account;
    }

    /**
     * One account entry. The sample in its comment shows amount 0 and type 1, though type is
     * stored as a string.
     */
    public static class AccountEntity {
        /**
         * amount : 0
         * type : 1
         */

        private float amount;
        private String type;
        private float threshold;
        private float uncash;

        public float getUncash() {
            return uncash;
        }

        public void setUncash(float uncash) {
            this.uncash = uncash;
        }

        public float getThreshold() {
            return threshold;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public void setType(String type) {
            this.type = type;
        }

        public float getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }

        /**
         * Prints only amount and type; threshold and uncash are left out.
         */
        @Override
        public String toString() {
            return "AccountEntity{" +
                    "amount=" + amount +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
