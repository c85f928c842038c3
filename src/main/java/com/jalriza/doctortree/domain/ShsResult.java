/*
 * Holds one parsed response envelope; because data is typed Object, its runtime type must be
 * checked before it is cast.
 */
package com.jalriza.doctortree.domain;

/**
 * Response envelope {ret, errcode, errmsg, data}. data is what JsonParser produced: a
 * HashMap, an ArrayList or a String.
 */
public class ShsResult {

	private int errcode;
	private String errmsg;
	private Object data;
	/**
	 * ret defaults to false, so an envelope built with the no-arg constructor and never filled
	 * counts as failed; errcode defaults to 0.
	 */
	private boolean ret = false;

	public ShsResult() {
	}

	public ShsResult(int errcode, String errmsg, Object data, boolean ret) {
		this.errcode = errcode;
		this.errmsg = errmsg;
		this.data = data;
		this.ret = ret;
	}

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints data through its own toString, which for a map or list includes every nested
		// value.
		return "ShsResult [ret=" + ret + ", errcode=" + errcode + ", errmsg=" + errmsg + ", data=" + data + "]";
	}
}
