package com.zalnolix.im.entity;

import java.util.List;

/**
 * Public fields only; the counts and the three detail lists are set independently, none derived
 * from another.
 */
public class SugarDetailProtocol {
	/**
	 * id : 小金库ID
	 * sum : 小金库总数
	 * incomeList : 总收入
	 * expendList : 总支出
	 * refundList : 已退款
	 * expendNum : 总消费笔数
	 */
	public String id;
	public int sum;
	public int incomeNum;
	public int expendNum;
	public List<SugarBowlDetail> refundList;
	public List<SugarBowlDetail> incomeList;
	public List<SugarBowlDetail> expendList;
}
