/*
 * Bean with a setter for every field. Only one field has a getter, gettX.
 */
package com.adsmogo.model.obj;

/**
 * 三开广告接口返回的一条广告。
 */
public class SanKai {
	private int c;
	private String cC;
	private String i;
	private String rC;
	private String sJ;
	private String sT;
	private int t;
	private String tX;
	private String uI;
	private int tI;

	/**
	 * Setter names keep each field's case exactly as written, e.g. setcC rather than setCC, so any
	 * caller must use these exact names.
	 */
	public void setC(int c) {
		this.c = c;
	}

	public void setcC(String cC) {
		this.cC = cC;
	}

	public void setI(String i) {
		this.i = i;
	}

	public void setrC(String rC) {
		this.rC = rC;
	}

	public void setsJ(String sJ) {
		this.sJ = sJ;
	}

	public void setsT(String sT) {
		this.sT = sT;
	}

	public void setT(int t) {
		this.t = t;
	}

	public void settX(String tX) {
		this.tX = tX;
	}

	public void setuI(String uI) {
		this.uI = uI;
	}

	public void settI(int tI) {
		this.tI = tI;
	}

	// 广告文字
	public String gettX() {
		return tX;
	}
}
