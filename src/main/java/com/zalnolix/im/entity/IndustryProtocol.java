/*
 * Holder for a list of trades, each with an id and a name kept as strings.
 */
package com.zalnolix.im.entity;

import java.util.List;

public class IndustryProtocol {

    public List<TradesEntity> trades;

    public static class TradesEntity {
        /**
         * trade_id : 1
         * trade_name : 互联网
         */

        public String trade_id;
        public String trade_name;

    }
}
