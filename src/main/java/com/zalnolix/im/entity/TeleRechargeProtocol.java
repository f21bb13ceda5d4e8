/*
 * Wraps a list of recharge records, each of which xUtils can store as a row in the RecordEntity
 * table.
 */
package com.zalnolix.im.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

public class TeleRechargeProtocol {
	public List<RecordEntity> record;

	@Table(name = "RecordEntity")
	public static class RecordEntity {

		@Column(name = "orderTax")
		public int orderTax;

		/**
		 * orderNo is the id column, so one order number identifies one stored row.
		 */
		@Column(isId = true, name = "orderNo")
		public String orderNo;

		@Column(name = "stateMsg")
		public String stateMsg;

		@Column(name = "createDate")
		public String createDate;

		@Column(name = "money")
		public String money;

		@Column(name = "name")
		public String name;

		@Column(name = "type")
		public int type;

		@Column(name = "payType")
		public int payType;

		@Column(name = "state")
		public int state;

	}


}
