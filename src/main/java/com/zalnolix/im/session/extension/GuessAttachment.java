/*
 * Guess-game attachment that holds one Guess value and stores it as the integer "value" field of
 * the data object. Each Guess constant pairs that integer with a display text.
 */
package com.zalnolix.im.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 猜拳消息
 */
public class GuessAttachment extends CustomAttachment {

    public enum Guess {
        Shitou(1, "石头"),
        Jiandao(2, "剪刀"),
        Bu(3, "布");

        private int value;
        private String desc;

        Guess(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        /**
         * Any unknown code falls back to Shitou, including 0, which getIntValue returns when the
         * "value" key is absent.
         */
        static Guess enumOfValue(int value) {
            for (Guess e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return Shitou;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }
    }

    private Guess value;

    public GuessAttachment() {
        super(CustomAttachmentType.Guess);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A null data object leaves value null.
        if (data != null) {
            value = Guess.enumOfValue(data.getIntValue("value"));
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // With no value the data object is packed empty, and parsing that back yields Shitou
        // rather than null.
        if (value != null) {
            data.put("value", value.getValue());
        }
        return data;
    }

    public Guess getValue() {
        return value;
    }
}
