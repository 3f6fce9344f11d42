/*
 * Stand-in for the store SDK's order (the SDK itself is not to be had here): what is paid for,
 * how many coins, and the game's order number.
 */
package com.galnovio.sdk.pay.model;

public class Order {
	private final String mPayName;
	private final String mPayDesc;
	private final int mMoney;
	private final String mNumber;

	public Order(String payName, String payDesc, int money, String number) {
		mPayName = payName;
		mPayDesc = payDesc;
		mMoney = money;
		mNumber = number;
	}
}
