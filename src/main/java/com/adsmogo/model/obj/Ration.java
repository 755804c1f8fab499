/*
 * Mutable record filled from one rations entry. type chooses the adapter in AdsMogoLayout.request.
 */
package com.adsmogo.model.obj;

/**
 * 一家广告的投放配置：类型、权重、优先级、广告位的 key 和测试模式。
 */
public class Ration {
	public int type;
	public int weight;
	public int priority;
	public String key;
	public boolean testmodel;
}
