// Stand-in for QuickSDK's order info: the game's order for a pay.
package com.quicksdk.entity;

public class OrderInfo {
	private String cpOrderID;
	private String goodsID;
	private double amount;

	public String getCpOrderID() {
		return cpOrderID;
	}

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	/** In yuan. */
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
