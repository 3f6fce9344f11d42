package com.sq.sanguo;

/** One remembered account: a name and its pass. */
public class AccountInfo {
	public String name;
	public String pass;
}
