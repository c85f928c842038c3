/*
 * Holds a revenue summary: the current month, its total, the previous month's total, the overall
 * total and the withdrawal method. Every value, amounts included, is a string, so callers must
 * parse amounts before doing any arithmetic. Unlike the other beans here, it is not Serializable.
 */
package com.jalriza.doctortree.domain;

/**
 * 营收结算
 * 
 */
public class RevenueSettlement {
	private String month;//当前月份
	private String monthTotalRevenue;//当前月总营收
	private String lastMonthToatlRevenue;//上个月总营收
	private String totalRevenues;//总营收
	private String withdrawWay;//提现方式

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMonthTotalRevenue() {
		return monthTotalRevenue;
	}

	public void setMonthTotalRevenue(String monthTotalRevenue) {
		this.monthTotalRevenue = monthTotalRevenue;
	}

	public String getLastMonthToatlRevenue() {
		return lastMonthToatlRevenue;
	}

	public void setLastMonthToatlRevenue(String lastMonthToatlRevenue) {
		this.lastMonthToatlRevenue = lastMonthToatlRevenue;
	}

	public String getTotalRevenues() {
		return totalRevenues;
	}

	public void setTotalRevenues(String totalRevenues) {
		this.totalRevenues = totalRevenues;
	}

	public String getWithdrawWay() {
		return withdrawWay;
	}

	public void setWithdrawWay(String withdrawWay) {
		this.withdrawWay = withdrawWay;
	}
}
